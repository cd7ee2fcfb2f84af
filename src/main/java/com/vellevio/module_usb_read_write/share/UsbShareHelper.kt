/*
 * Copies a file from the USB drive, or from a local preview copy, into an app cache directory and
 * exposes it as a FileProvider content URI, then builds view or send intents that grant read
 * access to it. The path-based overload finds the file by listing its parent folder and hands off
 * to the UsbFileInfo overload, which runs on the IO dispatcher. A drive generation captured at the
 * start is checked again before, during and after a direct drive copy, so a change in drive state
 * ends the export with IOException. Each cache root has one shared cache instance, and clearing
 * runs on a background scope.
 */
package com.vellevio.module_usb_read_write.share

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.vellevio.module_usb_read_write.UsbDriveManager
import com.vellevio.module_usb_read_write.model.UsbFileInfo
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object UsbShareHelper {

    /**
     * The FileProvider call below uses this authority, so it has to match the provider authority
     * declared for the app.
     */
    fun authority(context: Context): String = "${context.packageName}.vellevio.usb_rw"

    suspend fun exportToCacheAndGetUri(
        context: Context,
        usbFilePath: String,
        displayName: String,
        onProgress: ((Long, Long) -> Unit)? = null,
    ): Uri? {
        try {
            // Taken before listing, so a drive change between listing and copying is caught by the
            // delegate's checks.
            val snapshotGeneration = UsbDriveManager.cacheGeneration
            // For "/a/b.txt" the parent is "/a"; for "/b.txt" the empty prefix becomes "/".
            val parent = usbFilePath.substringBeforeLast('/').ifBlank { "/" }
            val listResult = UsbDriveManager.listFiles(parent)
            // Returns null if listing fails or no non-directory entry has exactly this path.
            val resolved = listResult.getOrNull()
                ?.firstOrNull { f -> f.path == usbFilePath && !f.isDirectory }
                ?: return null

            return exportToCacheAndGetUri(
                context,
                resolved.copy(name = displayName),
                onProgress = onProgress,
                sourceGeneration = snapshotGeneration,
            )
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the caller's coroutine is not turned into a null result.
            throw e
        } catch (e: Exception) {
            return null
        }
    }

    suspend fun exportToCacheAndGetUri(
        context: Context,
        file: UsbFileInfo,
        cachedSource: File? = null,
        sourceGeneration: Long? = null,
        onProgress: ((Long, Long) -> Unit)? = null,
    ): Uri = withContext(Dispatchers.IO) {
        // A local source skips the drive check, so it must bring the generation it was made under.
        require(cachedSource == null || sourceGeneration != null) { "本地预览缺少来源版本" }
        val generation = sourceGeneration ?: UsbDriveManager.cacheGeneration

        // Reading straight from the drive is only valid while the drive state matches the snapshot generation.
        fun checkDevice() {
            // Only direct drive reads are tied to the generation; local copies stay valid.
            if (cachedSource == null && generation != UsbDriveManager.cacheGeneration) {
                throw IOException("U 盘连接或文件已变化，请重新选择文件")
            }
        }
        checkDevice()
        // The size is part of the identity, so a local copy of a different length gets its own
        // entry.
        val expectedSize = cachedSource?.length() ?: file.size
        // The random per-process value makes identities from an earlier process differ from those
        // of the current one.
        val identity = exportCacheIdentity(
            processIdentity,
            generation,
            file.path,
            expectedSize,
            file.lastModified,
        )
        val cached = cache(context).getOrCreate(
            identity,
            file.name,
            expectedSize,
        ) { output ->
            checkDevice()
            if (cachedSource != null) {
                cachedSource.inputStream().use { input ->
                    val buffer = ByteArray(128 * 1024)
                    var copied = 0L
                    while (true) {
                        // Cancellation is checked once per 128 KiB chunk.
                        currentCoroutineContext().ensureActive()
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        copied += read
                        onProgress?.invoke(copied, expectedSize)
                    }
                }
            } else {
                val result = UsbDriveManager.copyToOutputStream(file.path, output, onProgress)
                if (result.isFailure) {
                    throw IOException(result.errorOrNull()?.message ?: "无法读取文件")
                }
                // A drive change that happened during the copy fails the export here.
                checkDevice()
            }
        }
        // Checked again after getOrCreate returns, so a drive change up to this point fails the
        // export.
        checkDevice()
        currentCoroutineContext().ensureActive()

        FileProvider.getUriForFile(context, authority(context), cached)
    }

    internal val processIdentity: String = UUID.randomUUID().toString()

    /**
     * Keyed by the cache root's absolute path, so different Context objects of the same app share
     * one cache.
     */
    private val caches = ConcurrentHashMap<String, ExportFileCache>()

    /**
     * SupervisorJob keeps one failed clear from cancelling later ones.
     */
    private val cleanupScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    internal fun cache(context: Context): ExportFileCache {
        val root = File(context.applicationContext.cacheDir, CACHE_SUBDIR)
        return caches.getOrPut(root.absolutePath) { ExportFileCache(root) }
    }

    fun buildViewIntent(uri: Uri, mimeType: String?): Intent =
        Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, mimeType?.takeIf { it.isNotBlank() } ?: "*/*")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

    fun buildSendIntent(uri: Uri, mimeType: String?, subject: String): Intent =
        Intent(Intent.ACTION_SEND).apply {
            type = mimeType?.takeIf { it.isNotBlank() } ?: "*/*"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, subject)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

    fun clearExportCache(context: Context) {
        val cache = cache(context)
        // The clear is launched and not awaited, so files may still exist when this returns.
        cleanupScope.launch { cache.clear() }
    }

    private const val CACHE_SUBDIR = "usb_share_export"
}

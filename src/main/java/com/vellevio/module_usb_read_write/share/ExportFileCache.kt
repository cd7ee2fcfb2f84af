/*
 * Keeps a size-capped disk cache of exported files, each named by a SHA-256 hash of its identity
 * plus a shortened display name. Every getOrCreate call runs under one mutex. It first deletes
 * pending and expired entries. It then either returns a matching file with its timestamp
 * refreshed, or streams the copy into a pending file through a wrapper that checks cancellation,
 * budget and free space on each write before renaming it into place. clear empties the directory
 * under the same lock.
 */
package com.vellevio.module_usb_read_write.share

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.security.MessageDigest
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class ExportFileCache(
    private val directory: File,
    private val maxBytes: Long = 4L * 1024 * 1024 * 1024,
    private val retentionMillis: Long = 60L * 60 * 1000,
    private val reserveBytes: Long = 32L * 1024 * 1024,
    private val now: () -> Long = System::currentTimeMillis,
    private val availableBytes: () -> Long = { directory.usableSpace }
) {
    private val lock = Mutex()

    suspend fun getOrCreate(
        identity: String,
        displayName: String,
        expectedSize: Long,
        copy: suspend (OutputStream) -> Unit
    ): File = lock.withLock {
        currentCoroutineContext().ensureActive()
        if (!directory.isDirectory && !directory.mkdirs()) throw IOException("无法创建分享缓存目录")
        val timestamp = now()
        // Removes leftovers from interrupted copies and any entry untouched for longer than
        // retentionMillis; a file that survives deletion aborts the call.
        directory.listFiles().orEmpty().forEach { file ->
            if (file.name.startsWith(".pending-") || timestamp - file.lastModified() > retentionMillis) {
                if (!file.delete() && file.exists()) throw IOException("无法清理分享缓存")
            }
        }

        // Slashes become underscores so the name cannot add path segments; a blank name falls back
        // to "file".
        val safeName = displayName.replace('/', '_').replace('\\', '_').ifBlank { "file" }
        // Keeps a 1 to 12 character suffix after the last dot, so "a.tar.gz" keeps ".gz" while
        // "notes" gets no extension.
        val extension = safeName.substringAfterLast('.', "")
            .takeIf { it.length in 1..12 }
            ?.let { ".$it" }
            .orEmpty()
        // Shorten the base name until the UTF-8 encoded name fits in 180 bytes.
        val baseName = safeName.removeSuffix(extension).let { base ->
            var value = base
            while ((value + extension).toByteArray(Charsets.UTF_8).size > 180) {
                value = value.dropLast(1)
            }
            value
        }
        // Two identities that share a display name still map to different files, because the
        // 64-hex-character digest prefixes the name.
        val key = MessageDigest.getInstance("SHA-256")
            .digest(identity.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it.toInt() and 0xff) }
        val file = File(directory, "${key}_$baseName$extension")
        // A negative expectedSize means the size is unknown, so any existing file is reused.
        if (file.isFile && (expectedSize < 0L || file.length() == expectedSize)) {
            if (!file.setLastModified(timestamp)) throw IOException("无法更新分享缓存")
            return file
        }
        if (file.exists() && !file.delete()) throw IOException("无法更新分享缓存")

        // Measured after the stale entries and the old copy are removed. For example, 3 GiB used
        // of a 4 GiB maxBytes gives a 1 GiB writeLimit.
        val used = directory.listFiles().orEmpty().sumOf { it.length() }
        val writeLimit = (maxBytes - used).coerceAtLeast(0L)
        if (expectedSize > writeLimit) {
            throw IOException("分享缓存已满，请稍后重试或先将文件导出到手机")
        }
        if (expectedSize >= 0L && availableBytes() - reserveBytes < expectedSize) {
            throw IOException("手机存储空间不足，请清理空间后重试")
        }
        val pending = File(directory, ".pending-$key")
        // Captured so the non-suspending stream methods can still observe cancellation of the
        // caller.
        val callerContext = currentCoroutineContext()
        var copied = 0L
        try {
            FileOutputStream(pending).use { output ->
                // Enforces the cache limit and free space on every write.
                val checkedOutput = object : OutputStream() {
                    private fun checkWrite(count: Int) {
                        callerContext.ensureActive()
                        // Also bounds copies whose expectedSize was negative and so skipped the
                        // earlier checks.
                        if (count > writeLimit - copied) throw IOException("分享缓存已满，请先将文件导出到手机")
                        if (availableBytes() - reserveBytes < count) throw IOException("手机存储空间不足，请清理空间后重试")
                    }

                    override fun write(value: Int) {
                        checkWrite(1)
                        output.write(value)
                        copied++
                    }

                    override fun write(bytes: ByteArray, offset: Int, length: Int) {
                        require(offset >= 0 && length >= 0 && offset <= bytes.size - length)
                        checkWrite(length)
                        output.write(bytes, offset, length)
                        copied += length
                    }

                    override fun flush() = output.flush()
                }
                copy(checkedOutput)
                callerContext.ensureActive()
                checkedOutput.flush()
            }
            // A count that differs from the expected size means the source changed during the
            // copy.
            if (expectedSize >= 0L && copied != expectedSize) {
                throw IOException("文件已变化，请刷新后重试")
            }
            callerContext.ensureActive()
            // The final name appears only after the copy has passed every check.
            if (!pending.renameTo(file)) throw IOException("无法保存分享缓存")
            file.setLastModified(now())
        } finally {
            // After a successful rename the pending path is gone, so this deletion only matters on
            // failure or cancellation.
            pending.delete()
        }
        return file
    }

    // Holds the same lock, so it cannot delete files while a copy is in progress; delete failures
    // are ignored.
    suspend fun clear() = lock.withLock {
        directory.listFiles()?.forEach { it.delete() }
    }
}

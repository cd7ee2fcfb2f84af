/*
 * Holds one preview session's state on a view model. The first call to source copies a USB or
 * content file into its own cache folder, and later calls await that same copy. withArchive runs
 * archive reads one at a time under zipLock and opens the ZipBrowser on first use. When the model
 * is cleared, viewer jobs registered with track are cancelled. Cleanup then waits for them and the
 * copy, closes the archive, deletes the folder and detaches the USB session.
 */
package com.vellevio.module_usb_read_write.preview

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.vellevio.module_usb_read_write.UsbDriveManager
import com.vellevio.module_usb_read_write.model.UsbFileInfo
import com.vellevio.module_usb_read_write.storage.storageFor
import com.vellevio.module_usb_read_write.task.UsbSession
import java.io.File
import java.io.FileOutputStream
import java.io.FilterOutputStream
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PreviewSessionViewModel : ViewModel() {
    lateinit var directory: File
    var loading: Deferred<File>? = null
    val zipLock = Mutex()
    var zip: ZipBrowser? = null
    var entryName: String? = null
    var archivePath = ""
    var pdfPage = 0
    /**
     * Written on an IO thread and read by sharing callers, and set only after a copy passes every
     * check, so null means no complete copy exists yet.
     */
    @Volatile private var completedSource: File? = null
    fun sourceForSharing(): File? = completedSource
    var textSizeSp = 16f
    var attached = false
        private set
    /**
     * Drive cache generation captured when the copy starts and compared again once it ends.
     */
    var sourceGeneration: Long? = null
        private set
    /**
     * Finished jobs remove themselves, so onCleared sees only viewers that are still running.
     */
    private val viewers = linkedSetOf<Job>()

    fun track(job: Job) {
        synchronized(viewers) { viewers.add(job) }
        job.invokeOnCompletion { synchronized(viewers) { viewers.remove(job) } }
    }

    suspend fun source(context: Context, file: UsbFileInfo, limit: Long): File {
        val app = context.applicationContext
        // Once loading is set, later calls skip attaching and folder creation and await the same
        // deferred, including a failed one.
        val deferred = loading ?: run {
            UsbSession.attach(app)
            attached = true
            // A random folder name per session lets onCleared delete everything inside without
            // touching other previews.
            File(app.cacheDir, "usb_preview_${UUID.randomUUID()}")
                .also { it.mkdirs() }
                .let { directory = it }
            sourceGeneration = UsbDriveManager.cacheGeneration
            viewModelScope.async(Dispatchers.IO) {
                // Pre-check before any bytes move; the per-write check below still catches space
                // used up during the copy.
                if (directory.usableSpace <= PreviewSpace.required(file.size, limit)) {
                    throw IllegalArgumentException("手机缓存空间不足")
                }
                File(directory, "source").also {
                    try {
                        FileOutputStream(it).use { raw ->
                            // Aborts the copy once free cache space drops to 16 MiB.
                            val output = object : FilterOutputStream(raw) {
                                override fun write(bytes: ByteArray, off: Int, len: Int) {
                                    if (directory.usableSpace <= PreviewSpace.RESERVE) {
                                        throw IllegalArgumentException("手机缓存空间不足")
                                    }
                                    out.write(bytes, off, len)
                                }
                                override fun write(value: Int) {
                                    if (directory.usableSpace <= PreviewSpace.RESERVE) {
                                        throw IllegalArgumentException("手机缓存空间不足")
                                    }
                                    out.write(value)
                                }
                            }
                            val copied = storageFor(app, file)
                                .copyTo(file, BoundedOutputStream(output, limit))
                            // Stops a cancelled copy from going on to be treated as a finished
                            // source.
                            ensureActive()
                            if (copied.isFailure) {
                                throw IOException(copied.errorOrNull()?.message ?: "文件读取失败")
                            }
                            // Content URIs skip this; for drive paths a generation changed during
                            // the copy rejects the file as stale.
                            if (!file.path.startsWith("content://")) {
                                val current = UsbDriveManager.cacheGeneration
                                if (sourceGeneration == null || sourceGeneration != current) {
                                    throw IOException("U 盘连接或文件已变化，请重新打开预览")
                                }
                            }
                        }
                    } catch (exception: Exception) {
                        // Any failure, cancellation included, removes the partial file before
                        // rethrowing, so the deferred fails and no half-copied source is kept.
                        it.delete()
                        throw exception
                    }
                    completedSource = it
                }
            }.also { loading = it }
        }
        return deferred.await()
    }

    suspend fun <T> withArchive(file: File, block: (ZipBrowser) -> T): T =
        withContext(Dispatchers.IO) {
            // Holding the mutex keeps blocks from running at the same time as each other or as the
            // close in onCleared.
            zipLock.withLock {
                val active = currentCoroutineContext()
                active.ensureActive()
                block(zip ?: ZipBrowser(file, active::ensureActive).also { zip = it })
            }
        }

    override fun onCleared() {
        val pending = synchronized(viewers) { viewers.toList() }
        pending.forEach(Job::cancel)
        loading?.cancel()
        // viewModelScope is already cancelled here, so cleanup needs its own scope to wait for the
        // jobs and then delete files.
        CoroutineScope(Dispatchers.IO).launch {
            pending.joinAll()
            loading?.join()
            try {
                // Locking waits for any running withArchive block before the archive is closed.
                zipLock.withLock {
                    runCatching { zip?.close() }
                    if (::directory.isInitialized) {
                        directory.listFiles()?.forEach(File::delete)
                        directory.delete()
                    }
                }
            } finally {
                // Runs even if cleanup throws, and only when source actually attached the session.
                if (attached) withContext(Dispatchers.Main) { UsbSession.detach() }
            }
        }
    }
}

/*
 * Exposes file operations on the first partition of the currently selected USB mass-storage
 * device: listing, in-memory reads, streaming, writes, directory creation, deletion, rename, move,
 * copy, recursive search and thumbnail decoding. File-system calls run on a dispatcher that lets
 * one task run at a time. Read operations switch to it directly, while modifying ones also wrap
 * their body in UsbMutation. Path-taking operations reject . and .. segments, get the root
 * directory, resolve the path one segment at a time through findChild, and turn failures into
 * UsbResult.Failure while rethrowing coroutine cancellation. Thumbnails are read on the USB
 * dispatcher and decoded on Dispatchers.Default, with at most two decodes at once, then cached by
 * key in a WeightedLruCache that is cleared whenever the content version changes.
 */
package com.vellevio.module_usb_read_write.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.vellevio.module_usb_read_write.logger.UsbLogger
import com.vellevio.module_usb_read_write.model.UsbDeviceState
import com.vellevio.module_usb_read_write.model.UsbError
import com.vellevio.module_usb_read_write.model.UsbErrorCode
import com.vellevio.module_usb_read_write.model.UsbFileInfo
import com.vellevio.module_usb_read_write.model.UsbResult
import com.vellevio.module_usb_read_write.util.UsbEntryVisibility
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import me.jahnen.libaums.core.fs.UsbFile
import me.jahnen.libaums.core.fs.UsbFileInputStream
import me.jahnen.libaums.core.fs.UsbFileOutputStream

/**
 * U 盘文件操作类。
 *
 * 1. 所有 USB 访问都在单并发的 [usbDispatcher] 上串行执行。
 * 2. 文件操作返回 [UsbResult]，失败时包含 [UsbError]，协程取消照常抛出。
 * 3. 缩略图在 Default 调度器上解码，并按设备和内容版本缓存。
 *
 * @param deviceManager USB 设备管理器
 */
class UsbFileOperator(private val deviceManager: UsbDeviceManager) {

    /**
     * limitedParallelism(1) lets only one task run on this dispatcher at a time, so file-system
     * calls from concurrent callers execute one after another on IO threads.
     */
    private val usbDispatcher = Dispatchers.IO.limitedParallelism(1)

    /** 已解码缩略图缓存，按 Bitmap 占用字节数计权，上限 8 MB。 */
    private val thumbnails = WeightedLruCache<ThumbnailKey, Bitmap>(8 * 1024 * 1024) { it.allocationByteCount }

    /** 缓存所对应的内容版本，版本变化时清空缓存。 */
    private var thumbnailVersion = -1L

    /** 同时解码的缩略图数量上限。 */
    private val thumbnailSlots = Semaphore(2)

    /**
     * The body runs as a UsbMutation on usbDispatcher, and whatever the block returns, including
     * an early UsbResult.Failure, becomes the result of the whole call.
     */
    private suspend fun <T> withUsbMutation(block: suspend () -> T): T =
        withContext(usbDispatcher) { UsbMutation(block)() }

    /**
     * Capacity refresh goes through the same single-task dispatcher so it does not overlap a file
     * operation; the Boolean is whatever deviceManager.refreshCapacity returns.
     */
    suspend fun refreshCapacity(): Boolean =
        withContext(usbDispatcher) { deviceManager.refreshCapacity() }

    /**
     * 列出指定目录下的文件和文件夹。
     *
     * @param dirPath 目录路径，如 "/Music"，根目录传 "/"
     * @return UsbResult.Success 包含文件列表，Failure 包含错误信息
     */
    suspend fun listFiles(dirPath: String = "/"): UsbResult<List<UsbFileInfo>> =
        withContext(usbDispatcher) {
            // Paths with a . or .. segment are rejected before the device is touched; for example
            // "/Music/../x" fails with the invalid-path error.
            if (hasUnsafePathSegment(dirPath)) {
                return@withContext UsbResult.Failure(invalidPathError(dirPath))
            }
            // A null root covers no device, no partition, or any exception while reaching the file
            // system; the error then reflects the current device state rather than a generic I/O
            // failure.
            val root = getRootOrNull() ?: return@withContext UsbResult.Failure(buildNotReadyError())
            try {
                val dir = resolvePath(root, dirPath)
                    ?: return@withContext UsbResult.Failure(UsbError.notFound(dirPath))
                // A path that resolves to a regular file is reported as not found, the same as a
                // missing directory.
                if (!dir.isDirectory) return@withContext UsbResult.Failure(UsbError.notFound(dirPath))

                // Non-visible entries are dropped by isUserVisibleEntry before conversion, and
                // child paths are built from dirPath exactly as it was passed in.
                val children = dir.listFiles()
                val result = children
                    .filter { isUserVisibleEntry(it) }
                    .map { it.toFileInfo(dirPath) }
                UsbLogger.d("$dirPath${result.size}")
                UsbResult.Success(result)
            } catch (e: Throwable) {
                // Cancellation escapes the Throwable catch so the coroutine stops; everything
                // else, including Errors thrown by the library, becomes an I/O failure.
                if (e is CancellationException) throw e
                UsbLogger.e(dirPath, e)
                UsbResult.Failure(UsbError.io(e))
            }
        }

    /** 可控大小的内存读取，仅支持不超过 30 MB 的文件。 */
    suspend fun readFile(
        filePath: String,
        onProgress: ((Long, Long) -> Unit)? = null
    ): UsbResult<ByteArray> = withContext(usbDispatcher) {
        if (hasUnsafePathSegment(filePath)) {
            return@withContext UsbResult.Failure(invalidPathError(filePath))
        }
        val root = getRootOrNull() ?: return@withContext UsbResult.Failure(buildNotReadyError())
        try {
            val file = resolvePath(root, filePath)
                ?: return@withContext UsbResult.Failure(UsbError.notFound(filePath))
            if (file.isDirectory) return@withContext UsbResult.Failure(UsbError.notFound(filePath))
            val size = file.length
            // The length is checked before any allocation: a negative length or one above
            // 31,457,280 bytes fails with FILE_TOO_LARGE, so the toInt below cannot overflow.
            if (size < 0 || size > MAX_MEMORY_FILE_BYTES) {
                return@withContext UsbResult.Failure(
                    UsbError(UsbErrorCode.FILE_TOO_LARGE, "内存读取仅支持不超过 30 MB 的文件", "")
                )
            }
            // readExactBytes fills a buffer of exactly size bytes and throws EOFException if the
            // stream ends early, which the catch turns into an I/O failure.
            val bytes = readExactBytes(file, size.toInt(), onProgress)
            UsbResult.Success(bytes)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            UsbLogger.e("读取文件失败：$filePath", e)
            UsbResult.Failure(UsbError.io(e))
        }
    }

    /**
     * 打开文件输入流，供调用方流式读取文件内容。
     *
     * **调用方必须在使用完毕后关闭返回的 InputStream。**
     *
     * @param filePath USB 盘内文件路径，如 "/Music/song.mp3"
     * @return UsbResult.Success 包含 InputStream 与文件长度，Failure 包含错误信息
     */
    @Deprecated("Use copyToOutputStream; a returned USB stream escapes the serialized IO context")
    suspend fun openInputStream(filePath: String): UsbResult<Pair<InputStream, Long>> =
        withContext(usbDispatcher) {
            if (hasUnsafePathSegment(filePath)) {
                return@withContext UsbResult.Failure(invalidPathError(filePath))
            }
            val root = getRootOrNull() ?: return@withContext UsbResult.Failure(buildNotReadyError())
            try {
                val file = resolvePath(root, filePath)
                    ?: return@withContext UsbResult.Failure(UsbError.notFound(filePath))
                if (file.isDirectory) return@withContext UsbResult.Failure(UsbError.notFound(filePath))
                // The stream is only created here; the caller reads it later outside
                // usbDispatcher, so those reads are not serialized with other operations. The
                // length is taken at open time.
                UsbResult.Success(UsbFileInputStream(file) to file.length)
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                UsbLogger.e("openInputStream 失败：$filePath", e)
                UsbResult.Failure(UsbError.io(e))
            }
        }

    /**
     * 从 U 盘内部的文件读取到指定输出流。
     *
     * 等价于 [copyToDevice] 但使用不同的描述性命名。
     *
     * **调用方负责关闭 [targetStream]。**
     *
     * @param filePath U 盘内的源文件路径，如 "/Download/app.apk"
     * @param targetStream 写入的目标 OutputStream
     * @param onProgress 进度回调 (bytesWritten, totalBytes)
     * @return UsbResult.Success 表示成功，Failure 包含错误信息
     */
    suspend fun copyToOutputStream(
        filePath: String,
        targetStream: java.io.OutputStream,
        onProgress: ((Long, Long) -> Unit)? = null
    ): UsbResult<Unit> = copyToDevice(filePath, targetStream, onProgress)

    /**
     * 将输入流写入 U 盘内指定路径。
     *
     * @param dirPath U 盘内目标目录，如 "/"
     * @param fileName 目标文件名，如 "song.mp3"
     * @param source 输入流
     * @param totalSize 源文件总字节数，未知时为 -1
     * @param policy 同名文件处理策略
     * @param onProgress 进度回调 (bytesWritten, totalBytes)
     * @return UsbResult.Success 表示成功，Failure 包含错误信息
     */
    suspend fun writeFile(
        dirPath: String,
        fileName: String,
        source: java.io.InputStream,
        totalSize: Long = -1L,
        policy: WritePolicy = WritePolicy.SKIP_IF_EXISTS,
        onProgress: ((Long, Long) -> Unit)? = null
    ): UsbResult<Unit> = withUsbMutation {
        // Directory path and file name are validated separately: the name may not have leading or
        // trailing whitespace, reserved characters or control characters.
        if (hasUnsafePathSegment(dirPath)) return@withUsbMutation UsbResult.Failure(invalidPathError(dirPath))
        if (!isValidEntryName(fileName)) return@withUsbMutation UsbResult.Failure(invalidNameError(fileName))

        // An unknown size of -1 passes this check, and the limit of one byte under 4 GiB is then
        // enforced during the copy through maxBytes.
        if (totalSize > FAT32_MAX_FILE_SIZE) {
            return@withUsbMutation UsbResult.Failure(
                UsbError.fileTooLarge(totalSize, FAT32_MAX_FILE_SIZE)
            )
        }

        val root = getRootOrNull() ?: return@withUsbMutation UsbResult.Failure(buildNotReadyError())
        try {
            val dir = resolvePath(root, dirPath)
                ?: return@withUsbMutation UsbResult.Failure(UsbError.notFound(dirPath))
            if (!dir.isDirectory) return@withUsbMutation UsbResult.Failure(UsbError.notFound(dirPath))

            // 检查同名文件
            val existing = findChild(dir, fileName)
            // A directory with the requested name blocks the write under every policy, because
            // file content cannot replace it.
            if (existing != null && existing.isDirectory) {
                return@withUsbMutation UsbResult.Failure(UsbError.alreadyExists("$dirPath/$fileName"))
            }
            // With no existing entry nothing more is decided; with one, SKIP_IF_EXISTS returns an
            // already-exists failure and OVERWRITE falls through to the staged write.
            when (existing != null) {
                true -> when (policy) {
                    WritePolicy.SKIP_IF_EXISTS -> {
                        UsbLogger.i("文件已存在，跳过：$dirPath/$fileName")
                        return@withUsbMutation UsbResult.Failure(
                            UsbError.alreadyExists("$dirPath/$fileName")
                        )
                    }
                    WritePolicy.OVERWRITE -> {
                        UsbLogger.i("文件已存在，使用暂存文件安全替换：$dirPath/$fileName")
                    }
                }
                false -> {}
            }

            // 已存在同名文件时，新内容先写入隐藏暂存文件；完整写入成功后再安全替换。
            val temporaryName = if (existing == null) fileName else ".usb-write-${UUID.randomUUID()}"
            // When nothing exists yet, the file is created directly under its final name, so a
            // failed copy deletes the half-written target itself; otherwise a UUID-named temporary
            // sits beside the old file.
            val temporary = dir.createFile(temporaryName)
            try {
                // use closes the output stream before the replacement step, whether the copy
                // returns or throws; written holds the count returned by UsbTransfer.copy.
                val written = UsbFileOutputStream(temporary).use { output ->
                    UsbTransfer.copy(
                        input = source,
                        output = output,
                        maxBytes = FAT32_MAX_FILE_SIZE,
                        expectedBytes = totalSize,
                        onProgress = onProgress
                    )
                }
                // A cancellation that arrives after the last byte but before replacement still
                // aborts here, and the catch below deletes the temporary so the old file stays in
                // place.
                currentCoroutineContext().ensureActive()
                if (existing != null) {
                    // SafeReplacement.install gets the old file, the temporary, the final name, a
                    // UUID backup name, and rename and delete operations as lambdas; the last
                    // lambda only logs a cleanup error and does not turn the write into a failure.
                    SafeReplacement.install(
                        existing,
                        temporary,
                        existing.name,
                        ".usb-backup-${UUID.randomUUID()}",
                        { file, name -> file.name = name },
                        { file -> file.delete() },
                        { cleanupError ->
                            UsbLogger.e("新文件已保存，旧备份清理失败，请保留 .usb-backup 文件检查", cleanupError)
                        }
                    )
                }
                UsbLogger.d("写入文件成功：$dirPath/$fileName$written")
                UsbResult.Success(Unit)
            } catch (e: Throwable) {
                // Deleting the temporary is best effort; runCatching keeps a delete failure from
                // hiding the original exception, which is rethrown to the outer catch.
                runCatching { temporary.delete() }
                throw e
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            UsbLogger.e("写入文件失败：$dirPath/$fileName", e)
            // A copy that goes past maxBytes is reported as file-too-large with the attempted and
            // allowed byte counts; any other exception becomes a generic I/O error.
            val error = if (e is UsbTransferLimitException) {
                UsbError.fileTooLarge(e.attemptedBytes, e.maxBytes)
            } else {
                UsbError.io(e)
            }
            UsbResult.Failure(error)
        }
    }

    /**
     * 在 U 盘内创建文件夹。
     *
     * @param dirPath 要创建的目录路径，如 "/NewFolder"
     * @return UsbResult.Success 表示成功
     */
    suspend fun createDirectory(dirPath: String): UsbResult<Unit> = withUsbMutation {
        if (hasUnsafePathSegment(dirPath)) return@withUsbMutation UsbResult.Failure(invalidPathError(dirPath))
        val root = getRootOrNull() ?: return@withUsbMutation UsbResult.Failure(buildNotReadyError())
        try {
            // Slashes are trimmed and empty segments dropped, so "/a//b/" yields [a, b]; an empty
            // list, as for "/", creates nothing and succeeds.
            val segments = dirPath.trim('/').split("/").filter { it.isNotEmpty() }
            if (segments.any { !isValidEntryName(it) }) {
                return@withUsbMutation UsbResult.Failure(invalidPathError(dirPath))
            }
            var current: UsbFile = root
            // Works like mkdir -p: existing directories are reused, missing ones are created, and
            // a regular file in the chain fails the call while leaving any directories created
            // before it. For "/Photos/2020" with Photos present, only 2020 is created.
            for (segment in segments) {
                val child = findChild(current, segment)
                current = when {
                    child == null -> current.createDirectory(segment).also {
                        UsbLogger.d(segment)
                    }
                    child.isDirectory -> child
                    else -> return@withUsbMutation UsbResult.Failure(UsbError.alreadyExists(dirPath))
                }
            }
            UsbLogger.i("目录创建完成：$dirPath")
            UsbResult.Success(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            UsbLogger.e(dirPath, e)
            UsbResult.Failure(UsbError.io(e))
        }
    }

    /**
     * 删除 U 盘内的文件或文件夹。
     *
     * @param path U 盘内路径，如 "/Music/song.mp3" 或 "/OldFolder"
     * @return UsbResult.Success 表示删除成功
     */
    suspend fun delete(path: String): UsbResult<Unit> = withUsbMutation {
        val normalized = normalizePath(path)
        // The root can never be deleted; "", " ", "/" and "//" all normalize to "/" and are
        // refused.
        if (normalized == "/" || hasUnsafePathSegment(path)) {
            return@withUsbMutation UsbResult.Failure(invalidPathError(path))
        }
        val root = getRootOrNull() ?: return@withUsbMutation UsbResult.Failure(buildNotReadyError())
        try {
            val target = resolvePath(root, normalized)
                ?: return@withUsbMutation UsbResult.Failure(UsbError.notFound(path))
            // delete is called directly on the resolved entry, whether file or directory; a
            // library exception becomes an I/O failure.
            target.delete()
            UsbLogger.i(path)
            UsbResult.Success(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            UsbLogger.e(path, e)
            UsbResult.Failure(UsbError.io(e))
        }
    }

    // ===== 跨设备复制（外置设备 ↔ U 盘） =====

    /**
     * 将外部输入流写入 U 盘指定位置。
     *
     * 委托给 [writeFile]，默认覆盖同名文件。
     *
     * @param sourceStream 外部读取流（由调用方打开）
     * @param targetDir U 盘内目标目录
     * @param targetName U 盘内目标文件名
     * @param totalSize 源文件总大小，用于进度计算
     * @param policy 同名文件处理策略
     * @param onProgress 进度回调 (bytesWritten, totalBytes)
     */
    suspend fun copyFromDevice(
        sourceStream: java.io.InputStream,
        targetDir: String,
        targetName: String,
        totalSize: Long = -1L,
        policy: WritePolicy = WritePolicy.OVERWRITE,
        onProgress: ((Long, Long) -> Unit)? = null
    ): UsbResult<Unit> = writeFile(
        dirPath = targetDir,
        fileName = targetName,
        source = sourceStream,
        totalSize = totalSize,
        policy = policy,
        onProgress = onProgress
    )

    /**
     * 从 U 盘读取指定文件的字节，写入外部输出流。
     *
     * 调用方负责创建和关闭目标输出流。
     *
     * @param filePath U 盘内的源文件路径，如 "/Music/song.mp3"
     * @param targetStream 外部输出流（由调用方创建并管理生命周期）
     * @param onProgress 进度回调 (bytesWritten, totalBytes)
     * @return UsbResult.Success 表示成功，Failure 包含错误信息
     */
    suspend fun copyToDevice(
        filePath: String,
        targetStream: java.io.OutputStream,
        onProgress: ((Long, Long) -> Unit)? = null
    ): UsbResult<Unit> = withContext(usbDispatcher) {
        if (hasUnsafePathSegment(filePath)) {
            return@withContext UsbResult.Failure(invalidPathError(filePath))
        }
        val root = getRootOrNull() ?: return@withContext UsbResult.Failure(buildNotReadyError())
        try {
            // 查找源文件获取总大小
            val sourceFile = resolvePath(root, filePath)
                ?: return@withContext UsbResult.Failure(UsbError.notFound(filePath))
            if (sourceFile.isDirectory) return@withContext UsbResult.Failure(UsbError.notFound(filePath))
            // This length is passed as expectedBytes, and maxBytes of Long.MAX_VALUE means no size
            // cap applies when reading from the drive.
            val fileSize = sourceFile.length

            // 从 U 盘读取，写入外部输出流
            val copied = UsbFileInputStream(sourceFile).use { input ->
                UsbTransfer.copy(
                    input = input,
                    output = targetStream,
                    maxBytes = Long.MAX_VALUE,
                    expectedBytes = fileSize,
                    onProgress = onProgress
                )
            }
            // use closes only the USB input stream; targetStream is flushed so buffered bytes
            // reach it, but it stays open for the caller.
            targetStream.flush()
            UsbLogger.d("$filePath$copied")
            UsbResult.Success(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            UsbLogger.e(filePath, e)
            UsbResult.Failure(UsbError.io(e))
        }
    }

    /**
     * 在 U 盘内创建空文件。
     *
     * @param dirPath U 盘内目标目录，如 "/"
     * @param fileName 文件名
     * @return UsbResult.Success 表示成功
     */
    suspend fun createEmptyFile(
        dirPath: String,
        fileName: String,
        policy: WritePolicy = WritePolicy.SKIP_IF_EXISTS
    ): UsbResult<Unit> =
        writeFile(dirPath, fileName, java.io.ByteArrayInputStream(ByteArray(0)), 0L, policy)

    // ===== 搜索 =====

    /**
     * 递归搜索指定目录下的文件和文件夹（文件名模糊匹配，大小写不敏感）。
     *
     * @param query 搜索关键字
     * @param rootPath 搜索根目录，默认 "/" 即全盘搜索
     * @param onProgress 搜索进度回调 (当前匹配数, 当前匹配的结果列表)
     * @return UsbResult.Success 包含匹配的 UsbFileInfo 列表
     */
    suspend fun searchFiles(
        query: String,
        rootPath: String = "/",
        onProgress: ((Int, List<UsbFileInfo>) -> Unit)? = null
    ): UsbResult<List<UsbFileInfo>> = withContext(usbDispatcher) {
        if (hasUnsafePathSegment(rootPath)) {
            return@withContext UsbResult.Failure(invalidPathError(rootPath))
        }
        val root = getRootOrNull() ?: return@withContext UsbResult.Failure(buildNotReadyError())
        try {
            val matches = mutableListOf<UsbFileInfo>()
            val rootDirFile = resolvePath(root, rootPath)
                ?: return@withContext UsbResult.Failure(UsbError.notFound(rootPath))
            if (!rootDirFile.isDirectory) {
                return@withContext UsbResult.Failure(UsbError.notFound(rootPath))
            }
            // The throttle decides how often intermediate results are published, and each
            // publication passes a toList copy so the callback never sees the live list grow.
            val throttle = ProgressThrottle()
            val lowerQuery = query.lowercase()
            val publishIfDue = {
                if (onProgress != null && throttle.shouldEmit()) {
                    onProgress(matches.size, matches.toList())
                }
            }

            // The tree below rootDirFile is walked depth-first on this single dispatcher; a
            // directory that cannot be listed aborts the whole search rather than being skipped.
            searchRecursive(rootDirFile, rootPath, lowerQuery, matches, publishIfDue)
            currentCoroutineContext().ensureActive()
            // This final callback is unconditional, so a listener gets the complete list once even
            // when the throttle held back every earlier emission; with no matches it receives (0,
            // []).
            onProgress?.invoke(matches.size, matches.toList())
            UsbLogger.i("$query${matches.size}")
            UsbResult.Success(matches)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            UsbLogger.e(query, e)
            UsbResult.Failure(UsbError.io(e))
        }
    }

    /**
     * 递归遍历目录树，收集名称包含关键字的文件和文件夹。
     *
     * 目录读取失败时记录日志并向上抛出。
     *
     * @param dir 当前目录 [UsbFile] 引用
     * @param dirPath 当前目录的路径字符串，用于构建每个子项的完整路径
     * @param lowerQuery 已转小写的搜索关键字，为空时匹配全部
     * @param results 可变结果列表，匹配项追加到此处
     * @param onMatch 每次新增匹配项后调用
     */
    private suspend fun searchRecursive(
        dir: UsbFile,
        dirPath: String,
        lowerQuery: String,
        results: MutableList<UsbFileInfo>,
        onMatch: () -> Unit
    ) {
        // Cancellation is checked on entering each directory and before each entry, so a search
        // over a large tree stops promptly.
        currentCoroutineContext().ensureActive()
        try {
            for (item in dir.listFiles()) {
                currentCoroutineContext().ensureActive()
                // Filtered entries are neither matched nor descended into, so a non-visible
                // directory hides its whole subtree.
                if (!isUserVisibleEntry(item)) continue

                // At the root this avoids a double slash, giving "/DCIM" rather than "//DCIM";
                // deeper paths append to dirPath as given.
                val itemPath = if (dirPath == "/") "/${item.name}" else "$dirPath/${item.name}"
                // An empty query matches every visible entry; otherwise the test is a
                // case-insensitive substring check, so query "mp3" matches "Song.MP3".
                val matches = lowerQuery.isEmpty() ||
                    item.name.lowercase().contains(lowerQuery)
                if (matches) {
                    results.add(
                        UsbFileInfo(
                            name = item.name,
                            path = itemPath,
                            size = if (item.isDirectory) 0 else item.length,
                            lastModified = runCatching { item.lastModified() }.getOrDefault(0L),
                            isDirectory = item.isDirectory
                        )
                    )
                    onMatch()
                }

                // A matching folder is added before its contents, because recursion follows the
                // folder's own test; recursion depth equals tree depth.
                if (item.isDirectory) {
                    searchRecursive(item, itemPath, lowerQuery, results, onMatch)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Every enclosing level catches the same exception, logs its own dirPath and rethrows,
            // so one failure deep in the tree is logged once per ancestor.
            UsbLogger.e(dirPath, e)
            throw e
        }
    }

    /**
     * 重命名 U 盘内的文件或文件夹。
     *
     * 原文件路径的父目录必须存在且为目录，新文件名在该目录下必须唯一。
     *
     * @param path 要重命名的文件/目录完整路径，如 "/Music/old.mp3"
     * @param newName 新名称
     * @return UsbResult.Success 表示成功，Failure 包含错误信息
     */
    suspend fun rename(path: String, newName: String): UsbResult<Unit> = withUsbMutation {
        // The root is fetched before argument validation, so when both are bad the not-ready error
        // is the one reported.
        val normalized = normalizePath(path)
        val root = getRootOrNull() ?: return@withUsbMutation UsbResult.Failure(buildNotReadyError())
        // 名称校验
        if (normalized == "/" || hasUnsafePathSegment(path)) {
            return@withUsbMutation UsbResult.Failure(invalidPathError(path))
        }
        if (!isValidEntryName(newName)) {
            return@withUsbMutation UsbResult.Failure(invalidNameError(newName))
        }
        try {
            val target = resolvePath(root, normalized)
                ?: return@withUsbMutation UsbResult.Failure(UsbError.notFound(path))
            // normalized always starts with '/', so the parent is everything before the last
            // slash: "/Music/old.mp3" gives "/Music", and "/old.mp3" gives "", which becomes "/".
            val parentPath = if (normalized.contains('/')) {
                normalized.substringBeforeLast('/').ifBlank { "/" }
            } else {
                "/"
            }
            val parent = resolvePath(root, parentPath)
                ?: return@withUsbMutation UsbResult.Failure(UsbError.notFound(parentPath))
            if (!parent.isDirectory) return@withUsbMutation UsbResult.Failure(UsbError.notFound(parentPath))
            // 检查新名称是否重名
            val existing = findChild(parent, newName)
            // A clash with another entry fails; a search result that is the same object as target
            // is not counted as a clash.
            if (existing != null && existing !== target) {
                return@withUsbMutation UsbResult.Failure(UsbError.alreadyExists("$parentPath/$newName"))
            }
            // The rename is a single assignment to the name property, made only after the name and
            // the conflict checks have passed.
            target.name = newName
            UsbLogger.i("重命名成功：$path$newName")
            UsbResult.Success(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            UsbLogger.e(path, e)
            UsbResult.Failure(UsbError.io(e))
        }
    }

    /**
     * 将 U 盘内的文件/目录移动到 U 盘内另一个目录（同设备内移动）。
     *
     * @param sourcePath 源路径，如 "/Music/song.mp3"
     * @param targetDir 目标目录路径，如 "/Albums"
     * @return UsbResult.Success 表示成功，Failure 包含错误信息
     */
    suspend fun moveWithinUsb(sourcePath: String, targetDir: String): UsbResult<Unit> = withUsbMutation {
        val normalizedSource = normalizePath(sourcePath)
        val normalizedTargetDir = normalizePath(targetDir)
        if (normalizedSource == "/" || hasUnsafePathSegment(sourcePath) || hasUnsafePathSegment(targetDir)) {
            return@withUsbMutation UsbResult.Failure(invalidPathError(sourcePath))
        }
        val root = getRootOrNull() ?: return@withUsbMutation UsbResult.Failure(buildNotReadyError())
        try {
            val source = resolvePath(root, normalizedSource)
                ?: return@withUsbMutation UsbResult.Failure(UsbError.notFound(sourcePath))
            val targetDirFile = resolvePath(root, normalizedTargetDir)
                ?: return@withUsbMutation UsbResult.Failure(UsbError.notFound(targetDir))
            if (!targetDirFile.isDirectory) {
                return@withUsbMutation UsbResult.Failure(UsbError.notFound(targetDir))
            }
            // Moving a directory into itself or a descendant is refused, comparing
            // case-insensitively: source "/Music" with target "/music/Live" is rejected, while
            // "/MusicOld" is allowed because the prefix includes the trailing slash.
            if (normalizedTargetDir.equals(normalizedSource, ignoreCase = true) ||
                normalizedTargetDir.startsWith("$normalizedSource/", ignoreCase = true)
            ) {
                return@withUsbMutation UsbResult.Failure(
                    UsbError(UsbErrorCode.UNKNOWN, "不能将目录移动到其自身子目录", "")
                )
            }
            // A same-named entry already in the target directory stops the move, so nothing there
            // is overwritten.
            if (findChild(targetDirFile, source.name) != null) {
                return@withUsbMutation UsbResult.Failure(
                    UsbError.alreadyExists("$targetDir/${source.name}")
                )
            }

            // The move is one library call; any exception it throws becomes an I/O failure.
            source.moveTo(targetDirFile)
            UsbLogger.i("$sourcePath$targetDir")
            UsbResult.Success(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            UsbLogger.e("$sourcePath$targetDir", e)
            UsbResult.Failure(UsbError.io(e))
        }
    }

    /**
     * 将 U 盘内的文件/目录复制到 U 盘内另一个目录（同设备内复制）。
     *
     * @param sourcePath 源路径
     * @param targetDir 目标目录路径
     * @return UsbResult.Success 表示成功，Failure 包含错误信息
     */
    suspend fun copyWithinUsb(sourcePath: String, targetDir: String): UsbResult<Unit> = withUsbMutation {
        // Validation mirrors moveWithinUsb, but the raw paths are handed to resolvePath, which
        // normalizes them itself.
        if (normalizePath(sourcePath) == "/" || hasUnsafePathSegment(sourcePath) || hasUnsafePathSegment(targetDir)) {
            return@withUsbMutation UsbResult.Failure(invalidPathError(sourcePath))
        }
        val root = getRootOrNull() ?: return@withUsbMutation UsbResult.Failure(buildNotReadyError())
        try {
            val source = resolvePath(root, sourcePath)
                ?: return@withUsbMutation UsbResult.Failure(UsbError.notFound(sourcePath))
            val targetDirFile = resolvePath(root, targetDir)
                ?: return@withUsbMutation UsbResult.Failure(UsbError.notFound(targetDir))

            // 同设备内复制
            UsbEntryCopier.copy(source, targetDirFile)
            UsbResult.Success(Unit)
        } catch (e: Exception) {
            // Only Exception is caught here, so an Error thrown during the copy propagates instead
            // of becoming a Failure; cancellation is rethrown as elsewhere.
            if (e is CancellationException) throw e
            UsbResult.Failure(UsbError.io(e))
        }
    }

    // ===== 缩略图 =====

    /**
     * 读取 U 盘内文件并解码为缩略图 Bitmap。
     *
     * 读取在串行 USB 调度器上进行，解码在 Default 调度器上进行；结果按设备与内容版本缓存。
     *
     * @param filePath U 盘内文件路径，如 "/Pictures/photo.jpg"
     * @param maxSidePx 最大边长（像素），用于 BitmapFactory.Options.inSampleSize 计算
     * @return 缩略图 Bitmap，读取或解码失败时返回 null
     */
    suspend fun decodeThumbnail(filePath: String, maxSidePx: Int = 200): Bitmap? =
        thumbnailSlots.withPermit { decodeThumbnailBounded(filePath, maxSidePx) }

    /**
     * Works in two stages. On usbDispatcher it checks the input and either finds a cached Bitmap
     * or reads the raw bytes. It then decodes on Dispatchers.Default and caches the result only if
     * the device and content version are unchanged. Every failure returns null, never a UsbResult.
     */
    private suspend fun decodeThumbnailBounded(filePath: String, maxSidePx: Int): Bitmap? {
        val data = withContext(usbDispatcher) {
            try {
                currentCoroutineContext().ensureActive()
                // Unsafe paths, a missing device or root, a directory, an empty file or one above
                // 10,485,760 bytes all yield null without reading.
                if (hasUnsafePathSegment(filePath)) return@withContext null
                val device = deviceManager.currentMassStorageDevice
                    ?: return@withContext null
                val root = getRootOrNull() ?: return@withContext null
                val file = resolvePath(root, filePath) ?: return@withContext null
                if (file.isDirectory || file.length <= 0 || file.length > MAX_THUMBNAIL_INPUT_BYTES) {
                    return@withContext null
                }
                val version = UsbContentVersion.current
                // A version change drops every cached Bitmap before the new key is built, so
                // entries from an older version cannot be returned.
                if (thumbnailVersion != version) {
                    thumbnails.clear()
                    thumbnailVersion = version
                }
                // The key ties an entry to the device object, content version, path, length,
                // modification time and clamped size, so a file rewritten in place misses the
                // cache; maxSidePx 1000 is clamped to 512 and 10 to 32.
                val key = ThumbnailKey(
                    device = device, version = version, path = filePath,
                    length = file.length, modified = file.lastModified(),
                    maxSide = maxSidePx.coerceIn(32, 512)
                )
                thumbnails.get(key)?.let { return@withContext ThumbnailData(key, null, it) }
                // file.length fits in Int because it was checked against the 10 MB limit above;
                // the cache-hit branch sets hit, and this branch sets bytes.
                ThumbnailData(key, readExactBytes(file, file.length.toInt()), null)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                null
            }
        } ?: return null

        // Cancellation during the USB stage is honoured before returning a cached hit or starting
        // a decode.
        currentCoroutineContext().ensureActive()
        data.hit?.let { return it }

        // The holder is passed to ThumbnailDecoder so the catch below can recycle any Bitmap
        // stored in it when decoding ends in an exception.
        val decoded = Ref.ObjectRef<Bitmap?>()
        return try {
            val bitmap = withContext(Dispatchers.Default) {
                ThumbnailDecoder(data, this@UsbFileOperator, decoded)()
            } ?: return null
            currentCoroutineContext().ensureActive()
            // 解码期间设备或内容已变化时丢弃结果
            if (deviceManager.currentMassStorageDevice === data.key.device &&
                UsbContentVersion.current == data.key.version
            ) {
                // Insertion happens on the caller's context after the Default block returns, not
                // on usbDispatcher.
                thumbnails.put(data.key, bitmap)
                bitmap
            } else {
                // The stale Bitmap is never returned or cached, so recycling it frees its pixel
                // memory at once.
                bitmap.recycle()
                null
            }
        } catch (e: Exception) {
            // Recycling runs before the cancellation check, so a Bitmap in the holder is freed on
            // both cancellation and decode failure.
            decoded.element?.recycle()
            if (e is CancellationException) throw e
            null
        }
    }

    /** 按指定长度完整读取文件内容，文件提前结束时抛出 [EOFException]。 */
    private suspend fun readExactBytes(
        file: UsbFile,
        size: Int,
        onProgress: ((Long, Long) -> Unit)? = null
    ): ByteArray {
        // The array is sized up front; the callers in this class pass sizes already capped at 30
        // MB or 10 MB.
        val bytes = ByteArray(size)
        val throttle = ProgressThrottle()
        UsbFileInputStream(file).use { input ->
            var offset = 0
            while (offset < size) {
                currentCoroutineContext().ensureActive()
                // Each read requests at most UsbTransfer.BUFFER_SIZE bytes and never past the end
                // of the array, filling it in place.
                val read = input.read(bytes, offset, minOf(UsbTransfer.BUFFER_SIZE, size - offset))
                if (read < 0) throw EOFException("文件未完整读取")
                // A zero-byte read retries without advancing; the ensureActive at the top of the
                // loop still lets cancellation end such a loop.
                if (read == 0) continue
                offset += read
                if (onProgress != null && throttle.shouldEmit()) onProgress(offset.toLong(), size.toLong())
            }
        }
        currentCoroutineContext().ensureActive()
        // The last progress call always reports (size, size), even if the throttle skipped the
        // final intermediate update; a size of 0 reads nothing and reports (0, 0).
        onProgress?.invoke(size.toLong(), size.toLong())
        return bytes
    }

    /**
     * The data class compares device with equals, so an entry cached for one device object never
     * matches another.
     */
    internal data class ThumbnailKey(
        val device: Any,
        val version: Long,
        val path: String,
        val length: Long,
        val modified: Long,
        val maxSide: Int
    )

    /**
     * decodeThumbnailBounded sets hit for a cache hit and bytes for data still to decode, never
     * both.
     */
    internal data class ThumbnailData(
        val key: ThumbnailKey,
        val bytes: ByteArray?,
        val hit: Bitmap?
    )

    /**
     * Doubles the sample until both sides, under integer division, are at most twice maxSidePx.
     * For 4000×3000 and 200 the limit is 400: 4000/8 = 500 is still over, so the result is 16
     * (250×187).
     */
    internal fun thumbnailInSampleSize(width: Int, height: Int, maxSidePx: Int): Int {
        var sample = 1
        while (width / sample > maxSidePx * 2 || height / sample > maxSidePx * 2) {
            sample *= 2
        }
        return sample.coerceAtLeast(1)
    }

    // ===== 内部工具 =====

    /** 获取 U 盘文件系统根目录，未就绪时返回 null。 */
    private suspend fun getRootOrNull(): UsbFile? {
        // ensureActive sits outside the try, so cancellation propagates while any failure reaching
        // the file system returns null.
        currentCoroutineContext().ensureActive()
        return try {
            val device = deviceManager.currentMassStorageDevice
            // Only the first partition is used; a device with no partitions gives null.
            val fs = device?.partitions?.firstOrNull()?.fileSystem
            fs?.rootDirectory
        } catch (e: Throwable) {
            null
        }
    }

    /** 根据当前设备状态构建对应的错误信息。 */
    private fun buildNotReadyError(): UsbError = when (val state = deviceManager.deviceState.value) {
        is UsbDeviceState.Disconnected -> UsbError.deviceDisconnected()
        is UsbDeviceState.PermissionDenied -> UsbError.permissionDenied()
        is UsbDeviceState.MultipleDevicesAvailable -> UsbError(
            code = UsbErrorCode.UNKNOWN,
            message = "请先选择一个 USB 设备",
            suggestion = "在弹出的列表中选择要使用的 U 盘"
        )
        is UsbDeviceState.Error -> state.error
        else -> UsbError.unknown()
    }

    /**
     * 通过路径逐级查找 [UsbFile]。
     *
     * @param root USB 盘根目录
     * @param path 要解析的路径，"/" 返回根目录自身
     * @return 找到的 [UsbFile]，找不到则返回 null
     */
    private fun resolvePath(root: UsbFile, path: String): UsbFile? {
        val normalized = normalizePath(path)
        if (normalized == "/") return root
        // This check is repeated here so that resolvePath refuses . and .. even for callers that
        // skipped validation.
        if (hasUnsafePathSegment(normalized)) return null
        var current: UsbFile = root
        // Each segment is looked up with findChild in the previous result: "/Music/song.mp3"
        // searches Music in the root, then song.mp3 in it, and the first missing segment returns
        // null.
        normalized.trim('/')
            .split("/")
            .filter { it.isNotEmpty() }
            .forEach { segment ->
                current = findChild(current, segment) ?: return null
            }
        return current
    }

    private fun findChild(dir: UsbFile, name: String): UsbFile? =
        try {
            // A non-directory has no children, and any failure other than IOException is treated
            // as no match.
            if (!dir.isDirectory) null else dir.search(name)
        } catch (e: IOException) {
            // A read error reaches the caller's catch as an I/O error, not as a missing entry.
            throw e
        } catch (e: Throwable) {
            null
        }

    private fun normalizePath(path: String): String {
        val trimmed = path.trim()
        // "", spaces and "/" give "/"; otherwise outer slashes are stripped and one leading slash
        // added, so "Music/" and "//Music" both become "/Music", while interior repeated slashes
        // stay.
        if (trimmed.isBlank() || trimmed == "/") return "/"
        return "/" + trimmed.trim('/')
    }

    /**
     * Only whole segments equal to . or .. count: "/a/../b" is unsafe, while "/a.b" and "/..." are
     * not.
     */
    private fun hasUnsafePathSegment(path: String): Boolean =
        path.trim('/').split("/").filter { it.isNotEmpty() }.any { it == "." || it == ".." }

    private fun isValidEntryName(name: String): Boolean {
        val value = name.trim()
        // The trimmed value must equal the input, so " a.txt" is rejected while "a b.txt" passes.
        if (value.isBlank() || value == "." || value == ".." || value != name) return false
        // Reserved characters and control characters below code 32 are refused anywhere in the
        // name.
        return value.all { it !in "/\\:*?\"<>|" && it.code >= 32 }
    }

    private fun invalidPathError(path: String): UsbError = UsbError(
        code = UsbErrorCode.UNKNOWN,
        message = path,
        suggestion = "路径不能包含 . 或 ..，也不能直接操作 U 盘根目录"
    )

    private fun invalidNameError(name: String): UsbError = UsbError(
        code = UsbErrorCode.UNKNOWN,
        message = "非法文件名：$name",
        suggestion = "文件名不能为空，且不能包含 / \\ : * ? \" < > | 等字符"
    )

    /** 将 [UsbFile] 转换为对外安全的 [UsbFileInfo]。 */
    private fun UsbFile.toFileInfo(parentPath: String): UsbFileInfo {
        // Paths are joined as in searchRecursive; directories report size 0 and an unreadable
        // timestamp becomes 0.
        val itemPath = if (parentPath == "/") "/$name" else "$parentPath/$name"
        return UsbFileInfo(
            name = name,
            path = itemPath,
            size = if (isDirectory) 0 else length,
            lastModified = runCatching { lastModified() }.getOrDefault(0L),
            isDirectory = isDirectory
        )
    }

    private fun isUserVisibleEntry(entry: UsbFile): Boolean {
        // Each attribute is read under runCatching, so an unreadable entry is judged with defaults
        // (not a directory, size 0, time 0) instead of failing the whole listing.
        val directory = runCatching { entry.isDirectory }.getOrDefault(false)
        val length = if (directory) 0L else runCatching { entry.length }.getOrDefault(0L)
        val lastModified = runCatching { entry.lastModified() }.getOrDefault(0L)
        return UsbEntryVisibility.isUserVisible(
            name = entry.name,
            size = length,
            isDirectory = directory,
            lastModified = lastModified
        )
    }

    private companion object {
        /**
         * 30 MiB, the cap on readFile's in-memory buffer.
         */
        private const val MAX_MEMORY_FILE_BYTES = 30L * 1024 * 1024
        /**
         * 10 MiB, the largest file whose bytes are read for a thumbnail.
         */
        private const val MAX_THUMBNAIL_INPUT_BYTES = 10L * 1024 * 1024
        /**
         * writeFile uses this both for its upfront size check and as the copy's maxBytes.
         */
        private const val FAT32_MAX_FILE_SIZE = 0xffff_ffffL
    }
}

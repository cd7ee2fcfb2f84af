package com.vellevio.module_usb_read_write

import android.content.Context
import com.vellevio.module_usb_read_write.core.UsbArchiveExtractor
import com.vellevio.module_usb_read_write.core.UsbContentVersion
import com.vellevio.module_usb_read_write.core.UsbDeviceManager
import com.vellevio.module_usb_read_write.core.UsbFileOperator
import com.vellevio.module_usb_read_write.core.WritePolicy
import com.vellevio.module_usb_read_write.logger.UsbLogger
import com.vellevio.module_usb_read_write.model.UsbFileInfo
import com.vellevio.module_usb_read_write.model.UsbResult

/**
 * U盘读写模块统一入口（单例）。
 *
 * 使用前必须先调用 [init] 完成初始化。
 *
 * ## 使用流程
 * 1. 调用 [init] 初始化
 * 2. 观察 [deviceState] 了解设备状态
 * 3. 在 `Dispatchers.IO` 协程中读写文件
 * 4. 退出时调用 [release] 释放资源
 */
object UsbDriveManager {

    /**
     * Volatile so the unlocked fast-path check in init sees a completed init from another thread
     * without taking the lock.
     */
    @Volatile
    private var initialized = false
    private var deviceManager: UsbDeviceManager? = null
    private var fileOperator: UsbFileOperator? = null
    /**
     * Created once with the object and reused across release/init cycles; init only resets
     * maxRetry on it.
     */
    private val taskQueue = com.vellevio.module_usb_read_write.task.UsbTaskQueue()

    // ── 初始化与释放 ─────────────────────────────────────────────────────────

    /**
     * 初始化 U盘读写模块。APP 级只做环境就绪，不主动注册广播。
     * 重复调用无副作用（幂等）。
     *
     * @param context      Application Context（会自动取 applicationContext）
     * @param logLevel     日志级别，默认 DEBUG
     * @param batchMaxRetry 批量任务单个失败最大重试次数，默认 0
     */
    fun init(
        context: Context,
        logLevel: com.vellevio.module_usb_read_write.logger.UsbLogger.Level = com.vellevio.module_usb_read_write.logger.UsbLogger.Level.DEBUG,
        batchMaxRetry: Int = 0,
    ) {
        if (initialized) return
        synchronized(this) {
            // Checked again under the lock: another thread may have finished init between the
            // first check and acquiring the monitor. Returning here also skips the completion log,
            // so it is written once per init.
            if (initialized) return
            UsbLogger.logLevel = logLevel
            taskQueue.maxRetry = batchMaxRetry
            // The singleton outlives any Activity, so only the application context is kept.
            val appContext = context.applicationContext
            val dm = UsbDeviceManager(appContext)
            deviceManager = dm
            fileOperator  = UsbFileOperator(dm)
            // Set only after both fields are assigned, so a caller passing the fast-path check
            // finds deviceManager and fileOperator already populated.
            initialized = true
        }
        UsbLogger.i("UsbDriveManager 初始化完成（USB 广播待进入管理页后注册）")
    }

    /** 注册系统 USB 插拔广播（仅 U盘管理页可见时调用）。 */
    fun startUsbHostListening() {
        // Throws IllegalStateException before init, unlike stop, refresh and the other device
        // calls, which silently do nothing.
        require().first.register()
    }

    /** 主动刷新已连接设备列表。 */
    fun refreshUsbDevice() {
        deviceManager?.refresh()
    }

    /**
     * 当前 U 盘内容版本号。
     */
    val cacheGeneration: Long get() = UsbContentVersion.current

    /**
     * 主动刷新 U 盘容量信息。
     * @return 未初始化时返回 false，否则返回刷新结果
     */
    suspend fun refreshCapacity(): Boolean = fileOperator?.refreshCapacity() ?: false

    /** 停止监听系统 USB 插拔广播（离开管理页时调用）。 */
    fun stopUsbHostListening() {
        deviceManager?.unregister()
    }

    /** 释放模块资源，APP 退出时调用。释放后可再次 [init]。 */
    fun release() {
        // The batch is cancelled before the device manager and file operator are cleared.
        taskQueue.cancel()
        deviceManager?.unregister()
        deviceManager = null
        fileOperator  = null
        // After this, every require-based call throws until init runs again.
        initialized   = false
        UsbLogger.i("UsbDriveManager 已释放")
    }

    // ── 设备管理 ─────────────────────────────────────────────────────────────
    /** 未 [init] 时的兜底状态流。 */
    private val _fallbackState = kotlinx.coroutines.flow.MutableStateFlow<com.vellevio.module_usb_read_write.model.UsbDeviceState>(
        com.vellevio.module_usb_read_write.model.UsbDeviceState.Disconnected
    )

    /**
     * 设备状态流（[com.vellevio.module_usb_read_write.model.UsbDeviceState]），供 UI 观察。
     * **必须在 [init] 之前或之后调用都安全**，不会抛异常。
     */
    val deviceState: kotlinx.coroutines.flow.StateFlow<com.vellevio.module_usb_read_write.model.UsbDeviceState>
        get() = deviceManager?.deviceState ?: _fallbackState

    /** 主动请求 USB 设备读写权限。 */
    fun requestPermission() {
        deviceManager?.requestPermission()
    }

    /**
     * 注册多 USB 设备检测回调。
     *
     * @param callback 多设备检测回调，参数为检测到的设备总数
     */
    fun setMultipleDevicesCallback(callback: (Int) -> Unit) {
        deviceManager?.onMultipleDevicesDetected = callback
    }

    /**
     * 安全弹出当前已挂载的 U 盘。调用前请确保没有正在运行的读写操作。
     * 未初始化时为无操作。
     */
    fun safeDismount() { deviceManager?.safeDismount() }

    /**
     * 安全弹出 U 盘并等待完成，返回是否成功。
     * 未初始化时返回 true。
     */
    suspend fun safeDismountAndAwait(): Boolean = deviceManager?.safeDismountAndAwait() ?: true

    /**
     * 选择一个 USB 设备作为目标，用于多 USB 设备共存场景。
     *
     * @param device 选定的 USB 设备对象
     */
    fun selectUsbDevice(device: android.hardware.usb.UsbDevice) {
        deviceManager?.selectUsbDevice(device)
    }

    /**
     * 取消 U 盘选择状态，用于多 USB 设备共存场景。
     */
    fun cancelUsbDeviceSelection() {
        deviceManager?.cancelUsbDeviceSelection()
    }

    // ── 文件信息 ─────────────────────────────────────────────────────────────

    /**
     * 枚举指定 U盘 目录下的直接子项。
     *
     * @param dirPath U盘 上的目录路径，默认 '/' 表示根目录
     * @return 成功时返回 [com.vellevio.module_usb_read_write.model.UsbFileInfo] 列表
     */
    suspend fun listFiles(dirPath: String = "/"): UsbResult<List<UsbFileInfo>> =
        require().second.listFiles(dirPath)

    /**
     * 读取目录的直接子项（供“复制到/移动到”选择目标目录），结果经 [callback] 交回：
     * 超过 [timeoutMs] 为 Timeout，协程取消为 Cancelled。
     */
    suspend fun requestReadDirectoryItems(
        path: String,
        timeoutMs: Long = 15_000L,
        callback: (com.vellevio.module_usb_read_write.ui.UsbOperationResult<List<UsbFileInfo>>) -> Unit,
    ) {
        val result = try {
            kotlinx.coroutines.withTimeoutOrNull(timeoutMs) { listFiles(path) }
        } catch (e: kotlinx.coroutines.CancellationException) {
            callback(com.vellevio.module_usb_read_write.ui.UsbOperationResult.Cancelled)
            throw e
        }
        callback(
            when (result) {
                null -> com.vellevio.module_usb_read_write.ui.UsbOperationResult.Timeout
                is UsbResult.Success -> com.vellevio.module_usb_read_write.ui.UsbOperationResult.Success(result.data)
                is UsbResult.Failure -> com.vellevio.module_usb_read_write.ui.UsbOperationResult.Failed(result.error.message)
            }
        )
    }

    // ── 读取操作 ─────────────────────────────────────────────────────────────

    /**
     * 读取 U盘 文件的完整内容。仅适合小文件（如配置文件、图片）。
     * 大文件请使用 [openInputStream] 走流式读取。
     *
     * @param filePath U盘 上的文件路径
     * @param onProgress 进度回调 `(bytesRead, totalBytes)`
     * @return 成功时返回文件字节数组
     */
    suspend fun readFile(
        filePath: String,
        onProgress: ((bytesRead: Long, totalBytes: Long) -> Unit)? = null,
    ): UsbResult<ByteArray> = require().second.readFile(filePath, onProgress)

    /**
     * 以流式方式打开 U盘 文件，调用方负责关闭流。
     * 大文件（如 APK）应优先使用此方法，避免全量加载到内存。
     *
     * @param filePath U盘 上的文件路径
     * @return 成功时返回 (InputStream, 文件大小) 对；调用方必须在使用完毕后关闭流
     */
    suspend fun openInputStream(filePath: String): UsbResult<Pair<java.io.InputStream, Long>> =
        require().second.openInputStream(filePath)

    // ── 写入操作 ─────────────────────────────────────────────────────────────

    /**
     * 将输入流内容写入 U盘 文件，支持流式处理（适合大文件）。
     *
     * @param dirPath  目标目录路径
     * @param fileName 目标文件名
     * @param source   输入流
     * @param totalSize 预期总字节数（用于进度回调）
     * @param policy   冲突策略
     * @param onProgress 进度回调
     */
    suspend fun writeFile(
        dirPath:    String,
        fileName:   String,
        source:     java.io.InputStream,
        totalSize:  Long = -1L,
        policy:     WritePolicy = WritePolicy.SKIP_IF_EXISTS,
        onProgress: ((Long, Long) -> Unit)? = null,
    ): UsbResult<Unit> = require().second.writeFile(dirPath, fileName, source, totalSize, policy, onProgress)

    /** 在 U盘 上创建目录。 */
    suspend fun createDirectory(dirPath: String): UsbResult<Unit> =
        require().second.createDirectory(dirPath)

    /** 删除 U盘 上的文件或目录。 */
    suspend fun delete(path: String): UsbResult<Unit> = require().second.delete(path)

    /** 在 U 盘目标目录下创建空文件；已存在时按 [policy] 处理。 */
    suspend fun createEmptyFile(
        dirPath:  String,
        fileName: String,
        policy:   WritePolicy = WritePolicy.SKIP_IF_EXISTS,
    ): UsbResult<Unit> = require().second.createEmptyFile(dirPath, fileName, policy)

    /**
     * 关键字搜索 U盘 文件。
     *
     * @param query      关键字
     * @param rootPath   U盘 内起始目录，默认 `/` 表示全盘
     * @param onProgress 批量进度回调，(scannedCount, batch)
     * @return 命中的文件信息列表
     */
    suspend fun searchFiles(
        query: String,
        rootPath: String = "/",
        onProgress: ((scannedCount: Int, batch: List<UsbFileInfo>) -> Unit)? = null,
    ): UsbResult<List<UsbFileInfo>> =
        require().second.searchFiles(query, rootPath, onProgress)

    // ── 文件管理操作 ─────────────────────────────────────────────────────────

    /**
     * 原地重命名 U 盘上的文件或目录。
     *
     * @param path    U 盘相对路径
     * @param newName 新名字
     */
    suspend fun rename(path: String, newName: String): UsbResult<Unit> =
        require().second.rename(path, newName)

    /**
     * 将 U盘 文件移动到 U盘 的另一目录（设备内部移动）。
     *
     * @param sourcePath U盘 文件路径
     * @param targetDir  U盘 目标目录
     */
    suspend fun moveFile(sourcePath: String, targetDir: String): UsbResult<Unit> =
        require().second.moveWithinUsb(sourcePath, targetDir)

    /**
     * 复制 U 盘内的文件到指定目录（同一 U 盘内）。
     *
     * @param sourcePath 源文件路径
     * @param targetDir  目标目录路径
     */
    suspend fun copyFile(sourcePath: String, targetDir: String): UsbResult<Unit> =
        require().second.copyWithinUsb(sourcePath, targetDir)

    /**
     * 复制 U 盘内的文件到其所在目录（"副本"）。
     *
     * @param path U 盘相对路径
     */
    suspend fun duplicateEntry(path: String): UsbResult<Unit> {
        val operator = require().second
        // Parent directory of the entry, e.g. "/docs/a.txt" gives "/docs" and "/a.txt" gives ""
        // which becomes "/". The copy lands in the same directory as the source.
        val parent = path.substringBeforeLast('/').ifBlank { "/" }
        return operator.copyWithinUsb(path, parent)
    }

    // ── 解压缩 ───────────────────────────────────────────────────────────────

    /**
     * 把一个支持格式的**压缩文件**直接解压到 U 盘的指定目录。
     *
     * @param context Application Context，供 [UsbArchiveExtractor] 使用
     * @param archivePath    U 盘上的压缩文件完整路径
     * @param archiveFileName 压缩文件名（带扩展名），用于识别格式
     * @param targetParentDir 目标目录
     * @param onProgress 进度回调 `(done, total, currentEntry)`
     *
     * @return 解压结果摘要
     */
    suspend fun extractArchive(
        context: android.content.Context,
        archivePath:    String,
        archiveFileName: String,
        targetParentDir: String,
        onProgress: ((done: Int, total: Int, currentEntry: String) -> Unit)? = null,
    ): Result<com.vellevio.module_usb_read_write.model.UsbExtractResult> {
        // The returned pair is unused. The call exists only to throw when the module is not
        // initialised, because extraction goes through UsbArchiveExtractor rather than the file
        // operator.
        require()  // 保证已 init
        val sink = UsbArchiveExtractor.UsbDirSink(targetParentDir)
        return UsbArchiveExtractor.extract(
            context = context,
            archiveUsbPath = archivePath,
            archiveFileName = archiveFileName,
            sink = sink,
            onProgress = { done: Int, total: Int, name: String -> onProgress?.invoke(done, total, name) },
        )
    }

    /**
     * 判断给定文件名是否是本模块支持的压缩格式。
     */
    fun isSupportedArchive(fileName: String): Boolean =
        UsbArchiveExtractor.formatOf(fileName) != null

    /**
     * 解码 U 盘图片文件的缩略图。
     *
     * @param filePath U 盘 内文件路径
     * @param maxSidePx 边长最大像素
     */
    suspend fun decodeThumbnail(filePath: String, maxSidePx: Int = 200): android.graphics.Bitmap? =
        require().second.decodeThumbnail(filePath, maxSidePx)

    /**
     * 从任意 InputStream 把数据写入 U 盘指定目录（适合"从其他存储位置复制文件到 U 盘"）。
     *
     * @param sourceStream 任意 InputStream（如 SAF 读出的文件流）
     * @param targetDir    U 盘目标目录路径
     * @param targetName   目标文件名
     * @param totalSize    预期字节数（-1 表示未知，用于进度回调）
     * @param policy       冲突策略
     * @param onProgress   进度回调 `(bytesWritten, totalBytes)`
     */
    suspend fun copyFromDevice(
        sourceStream: java.io.InputStream,
        targetDir:    String,
        targetName:   String,
        totalSize:    Long = -1L,
        policy:       WritePolicy = WritePolicy.OVERWRITE,
        onProgress:   ((Long, Long) -> Unit)? = null,
    ): UsbResult<Unit> = require().second.copyFromDevice(sourceStream, targetDir, targetName, totalSize, policy, onProgress)

    /**
     * 从 U盘 复制文件到任意 OutputStream（适合"复制到其他存储位置"）。
     *
     * @param filePath     U盘 文件路径
     * @param targetStream 目标输出流
     * @param onProgress   进度回调
     */
    suspend fun copyToDevice(
        filePath:     String,
        targetStream: java.io.OutputStream,
        onProgress:   ((Long, Long) -> Unit)? = null,
    ): UsbResult<Unit> = require().second.copyToDevice(filePath, targetStream, onProgress)

    /**
     * 从 U盘 复制文件到 OutputStream。
     */
    suspend fun copyToOutputStream(
        filePath:     String,
        targetStream: java.io.OutputStream,
        onProgress:   ((Long, Long) -> Unit)? = null,
    ): UsbResult<Unit> = require().second.copyToOutputStream(filePath, targetStream, onProgress)

    // ── 批量任务 ─────────────────────────────────────────────────────────

    /** 批次进度状态流（[com.vellevio.module_usb_read_write.task.UsbBatchState]），供 UI 观察。 */
    val batchState: kotlinx.coroutines.flow.StateFlow<com.vellevio.module_usb_read_write.task.UsbBatchState>
        get() = taskQueue.batchState

    /**
     * 提交批量任务到任务队列。任务状态和进度通过 [batchState] 流推送。
     * 每个任务的结果通过 [onTaskResult] 回调通知。
     *
     * @param tasks      要执行的任务列表
     * @param scope      用于执行协程的 CoroutineScope
     * @param onTaskResult 单任务完成回调 `(task, result)`
     */
    fun executeBatch(
        tasks: List<com.vellevio.module_usb_read_write.task.UsbTask>,
        scope: kotlinx.coroutines.CoroutineScope,
        onTaskResult: ((com.vellevio.module_usb_read_write.task.UsbTask, UsbResult<Unit>) -> Unit)? = null,
    ) {
        taskQueue.execute(tasks, scope, onTaskResult)
    }

    /**
     * 取消正在运行的批量任务。
     */
    fun cancelBatch() {
        taskQueue.cancel()
    }

    // ── 日志配置 ─────────────────────────────────────────────────────────────

    /**
     * 自定义日志后端（接入第三方日志库等）。
     *
     * @param hook `(level, tag, message, throwable)` 回调
     */
    fun setLoggerHook(hook: (com.vellevio.module_usb_read_write.logger.UsbLogger.Level, String, String, Throwable?) -> Unit) {
        // Assigned directly on UsbLogger, so it works before init and stays in place after
        // release.
        com.vellevio.module_usb_read_write.logger.UsbLogger.externalLogger = hook
    }

    // ── 内部 ─────────────────────────────────────────────────────────────────

    private fun require(): Pair<UsbDeviceManager, UsbFileOperator> {
        // Both fields are copied to locals so the null check and the returned pair refer to the
        // same instances, and so the non-null smart cast applies.
        val dm = deviceManager
        val fo = fileOperator
        // Throws IllegalStateException when init has not completed, or when either field has been
        // cleared by release.
        check(initialized && dm != null && fo != null) {
            "UsbDriveManager 未初始化，请先调用 UsbDriveManager.init(context)"
        }
        return dm to fo
    }
}

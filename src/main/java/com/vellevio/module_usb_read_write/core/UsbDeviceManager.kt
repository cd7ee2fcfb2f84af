/*
 * Tracks one USB mass-storage device through discovery, permission, mounting and removal, and
 * publishes each step as a UsbDeviceState on a StateFlow. register() installs a receiver for the
 * system attach and detach broadcasts and for this app's permission result, then starts a bus
 * scan. Each scan either reports several devices for the user to choose from or moves a single
 * device to a permission request or a mount. Mounting and closing run on one daemon worker thread.
 * A shared generation counter is bumped by every dismount, detach and new mount, and worker
 * results carrying an older number are dropped.
 */
package com.vellevio.module_usb_read_write.core

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.vellevio.module_usb_read_write.logger.UsbLogger
import com.vellevio.module_usb_read_write.model.UsbDeviceState
import com.vellevio.module_usb_read_write.model.UsbError
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import me.jahnen.libaums.core.UsbMassStorageDevice

/**
 * The context supplies the system USB service, registers the receiver and builds the permission
 * PendingIntent.
 */
class UsbDeviceManager(private val context: Context) {

    companion object {
        private const val ACTION_USB_PERMISSION = "com.vellevio.usb_read_write.USB_PERMISSION"

        /**
         * The mount loop runs attempts 0..MOUNT_RETRY_MAX, so a value of 1 gives two init tries
         * with MOUNT_RETRY_DELAY_MS between them.
         */
        private const val MOUNT_RETRY_MAX = 1
        private const val MOUNT_RETRY_DELAY_MS = 500L
    }

    private val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager

    /**
     * Delayed rescan retries are posted here, so they run on the main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * One thread means init and close calls run one at a time, in the order they were queued; a
     * close queued by a dismount therefore runs after any mount already waiting.
     */
    private val usbExecutor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "usb-rw-device").apply { isDaemon = true }
    }

    /** 当前已挂载的 UsbMassStorageDevice */
    @Volatile
    internal var currentMassStorageDevice: UsbMassStorageDevice? = null
        set(value) {
            // Compared by identity: assigning the same instance again does not invalidate, but a
            // new device or null does.
            if (field !== value) UsbContentVersion.invalidate()
            field = value
        }

    /** USB 异步回调代际号：设备拔出/账号退出后旧 USB 线程不得再写设备状态 */
    @Volatile
    private var mountGeneration = 0

    /**
     * 多个 USB 设备同时插入时的回调。
     * 参数为检测到的 USB 设备数量。
     */
    var onMultipleDevicesDetected: ((Int) -> Unit)? = null

    /** 当前设备状态（热 Flow，自动推送 UI） */
    private val _deviceState = MutableStateFlow<UsbDeviceState>(UsbDeviceState.Disconnected)
    val deviceState: StateFlow<UsbDeviceState> = _deviceState.asStateFlow()
    /**
     * Gates all scanning and mounting: scanAndConnectWithRetry and mountDeviceInternal return at
     * once while it is false, so queued retries stop after unregister().
     */
    private var receiverRegistered = false

    /** USB 广播接收器 */
    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            when (intent.action) {
                ACTION_USB_PERMISSION -> {
                    val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                    val granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                    UsbLogger.i("USB 权限结果：granted=$granted device=${device?.deviceName}")
                    // A denial that carries no device leaves the state as it was, for example
                    // RequestingPermission.
                    if (granted && device != null) {
                        mountDevice(device)
                    } else {
                        device?.let {
                            _deviceState.value = UsbDeviceState.PermissionDenied(it)
                        }
                    }
                }
                UsbManager.ACTION_USB_DEVICE_ATTACHED -> {
                    // Attach broadcasts are handled by rescanning the bus instead of reading EXTRA_DEVICE.
                    UsbLogger.i("USB 设备插入广播")
                    scanAndConnectWithRetry()
                }
                UsbManager.ACTION_USB_DEVICE_DETACHED -> {
                    val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                    UsbLogger.i("USB 设备拔出：${device?.deviceName}")
                    // The device may be null here; handleDetached passes it on to the detach
                    // policy as a null name.
                    handleDetached(device)
                }
            }
        }
    }

    /** 注册 BroadcastReceiver */
    fun register() {
        // Makes register() idempotent, so a second call neither re-registers the receiver nor
        // starts another scan.
        if (receiverRegistered) {
            UsbLogger.d("USB 广播接收器已注册，跳过")
            return
        }
        val filter = IntentFilter().apply {
            addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
            addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
            addAction(ACTION_USB_PERMISSION)
        }
        // From API 33 a receiver for non-system broadcasts must state whether it is exported. Not
        // exported: the system's attach and detach broadcasts and this app's own permission
        // PendingIntent still arrive, while other apps cannot send a forged permission result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            @Suppress("UnspecifiedRegisterReceiverFlag")
            context.registerReceiver(usbReceiver, filter)
        }
        // Must be set before the first scan, which does nothing while the flag is false.
        receiverRegistered = true
        UsbLogger.d("USB 广播接收器已注册")
        // 首次扫描
        scanAndConnectWithRetry()
    }

    /** 注销 BroadcastReceiver */
    fun unregister() {
        if (!receiverRegistered) return
        // The flag is cleared before unregistering, so the manager counts as unregistered even if
        // unregisterReceiver throws.
        receiverRegistered = false
        runCatching { context.unregisterReceiver(usbReceiver) }
            .onFailure { UsbLogger.e("广播接收器注销异常（可能未注册）", it) }
        // Dismounting bumps the generation, so a mount already queued on the worker drops its
        // result.
        safeDismount()
        UsbLogger.d("USB 广播接收器已注销")
    }

    /** 主动请求 USB 权限（用于 PermissionDenied 后再次申请） */
    fun requestPermission() {
        // Only Discovered and PermissionDenied carry a device that still needs permission; any
        // other state logs and returns without asking.
        val device = when (val s = _deviceState.value) {
            is UsbDeviceState.Discovered -> s.device
            is UsbDeviceState.PermissionDenied -> s.device
            else -> {
                UsbLogger.e("当前状态 ${_deviceState.value::class.simpleName} 无需申请权限")
                return
            }
        }
        doRequestPermission(device)
    }

    /** 安全卸载：释放所有引用，更新状态 */
    fun safeDismount() {
        val device = currentMassStorageDevice
        // The reference is cleared and the generation bumped before the close is queued, so a
        // mount still running on the worker sees a stale generation and discards its result.
        currentMassStorageDevice = null
        mountGeneration += 1
        _deviceState.value = UsbDeviceState.Disconnected
        device?.let { d ->
            usbExecutor.execute {
                runCatching { d.close() }.onFailure { UsbLogger.e("安全卸载异常", it) }
            }
        }
        UsbLogger.i("U 盘已安全卸载")
    }

    /**
     * Resumes with true at once when nothing is mounted; otherwise it suspends until the worker
     * has closed the device, then resumes with whether close() completed without throwing.
     */
    suspend fun safeDismountAndAwait(): Boolean = suspendCancellableCoroutine { cont ->
        val device = currentMassStorageDevice
        currentMassStorageDevice = null
        mountGeneration += 1
        _deviceState.value = UsbDeviceState.Disconnected
        if (device == null) {
            cont.resume(true)
            return@suspendCancellableCoroutine
        }
        usbExecutor.execute {
            val closed = runCatching { device.close() }.onFailure { UsbLogger.e("安全卸载异常", it) }.isSuccess
            UsbLogger.i("U 盘安全卸载完成 success=$closed")
            // If the caller was cancelled in the meantime, the close still happens but the
            // continuation is not resumed.
            if (cont.isActive) cont.resume(closed)
        }
    }

    /** 刷新设备：重新扫描 USB 总线 */
    fun refresh() {
        scanAndConnectWithRetry()
    }

    /**
     * 同步当前展示的 U 盘容量。
     * @return false 表示 USB 已变化或当前并未处于 Ready，调用方应按最新状态继续。
     */
    internal suspend fun refreshCapacity(): Boolean {
        // The device and generation are captured before the filesystem reads, so a detach or
        // remount that happens during those reads can be detected afterwards.
        val snapshot = currentMassStorageDevice ?: return false
        val generation = mountGeneration

        val capacityInfo = try {
            // With no partition or filesystem the method returns false and leaves the state
            // untouched.
            val partition = snapshot.partitions.firstOrNull() ?: return false
            val fileSystem = partition.fileSystem ?: return false
            Triple(
                fileSystem.capacity,
                fileSystem.freeSpace,
                fileSystem.volumeLabel.takeUnless { it.isNullOrBlank() } ?: "U 盘",
            )
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation is not reported as a capacity read failure.
            throw e
        } catch (e: Exception) {
            UsbLogger.e("刷新 U 盘容量失败", e)
            return false
        }

        // The state is written on the main dispatcher, and only if the same device instance is
        // still mounted, the generation is unchanged and the state is still Ready; a detach during
        // the read bumps the generation and yields false.
        return withContext(Dispatchers.Main.immediate) {
            val current = _deviceState.value as? UsbDeviceState.Ready
            if (currentMassStorageDevice !== snapshot ||
                mountGeneration != generation ||
                current == null
            ) {
                false
            } else {
                // The copy keeps the Ready device and replaces only the label and the two space
                // figures.
                _deviceState.value = current.copy(
                    label = capacityInfo.third,
                    totalSpace = capacityInfo.first,
                    freeSpace = capacityInfo.second,
                )
                true
            }
        }
    }

    // ── 私有实现 ──────────────────────────────────────────────────────

    private fun scanAndConnectWithRetry(attempt: Int = 0) {
        if (!receiverRegistered) return
        val found = scanAndConnect()
        // Retries only while nothing was found, the receiver is still registered and nothing is
        // mounted; attempts 0, 1 and 2 wait 350, 900 and 1500 ms, about 2.75 s in total.
        if (!found && receiverRegistered && currentMassStorageDevice == null && attempt < 3) {
            val delays = longArrayOf(350L, 900L, 1_500L)
            mainHandler.postDelayed({ scanAndConnectWithRetry(attempt + 1) }, delays[attempt])
        }
    }

    private fun scanAndConnect(): Boolean {
        val mounted = currentMassStorageDevice
        // If the mounted device's name is still on the bus, the scan reports success without
        // re-enumerating or changing state.
        if (mounted != null && usbManager.deviceList.containsKey(mounted.usbDevice.deviceName)) {
            return true
        }

        val devices = UsbMassStorageDevice.getMassStorageDevices(context)
        if (devices.isEmpty()) {
            UsbLogger.d("未发现 USB 大容量存储设备")
            // An empty scan resets the state only when nothing is mounted.
            if (currentMassStorageDevice == null) {
                _deviceState.value = UsbDeviceState.Disconnected
            }
            return false
        }

        // Returning true stops the retries; the flow then waits for selectUsbDevice or
        // cancelUsbDeviceSelection.
        if (devices.size > 1) {
            UsbLogger.i("检测到 ${devices.size} 个 USB 存储设备，等待用户选择")
            onMultipleDevicesDetected?.invoke(devices.size)
            val usbDevices = devices.map { it.usbDevice }
            _deviceState.value = UsbDeviceState.MultipleDevicesAvailable(usbDevices)
            return true
        }

        // Exactly one device is present at this point, so it is picked without asking the user.
        val usbDev = devices.first().usbDevice
        UsbLogger.i("发现 USB 设备：${usbDev.deviceName} VID=${usbDev.vendorId} PID=${usbDev.productId}")
        proceedWithUsbDevice(usbDev)
        return true
    }

    /**
     * 用户从多设备列表中选择指定 USB 设备后调用。
     * 跳过 scanAndConnect() 重新检测，直接执行权限请求/挂载流程。
     */
    fun selectUsbDevice(usbDevice: UsbDevice) {
        // 验证设备仍然在列表中（防止用户点击后设备已拔出）
        val stillAvailable = UsbMassStorageDevice.getMassStorageDevices(context)
            .any { it.usbDevice.deviceId == usbDevice.deviceId }
        // Matching is by deviceId, so a device that was unplugged and plugged back in under a new
        // id also counts as gone.
        if (!stillAvailable) {
            UsbLogger.e("所选设备已不在列表中：${usbDevice.deviceName}")
            _deviceState.value = UsbDeviceState.Disconnected
            return
        }
        proceedWithUsbDevice(usbDevice)
    }

    /**
     * 用户取消多设备选择时调用。
     * 恢复到 Disconnected 状态。
     */
    fun cancelUsbDeviceSelection() {
        _deviceState.value = UsbDeviceState.Disconnected
        UsbLogger.i("用户取消 USB 设备选择")
    }

    /**
     * USB 设备选择完成后，执行权限请求或直接挂载。
     * 被 scanAndConnect 自动选择和 selectUsbDevice 用户选择共用。
     */
    private fun proceedWithUsbDevice(usbDev: UsbDevice) {
        // Discovered is set first, so the state shows the chosen device even before a permission
        // request moves it on to RequestingPermission.
        _deviceState.value = UsbDeviceState.Discovered(usbDev)

        if (usbManager.hasPermission(usbDev)) {
            UsbLogger.i("已持有权限，直接挂载")
            mountDevice(usbDev)
        } else {
            doRequestPermission(usbDev)
        }
    }

    private fun doRequestPermission(usbDevice: UsbDevice) {
        _deviceState.value = UsbDeviceState.RequestingPermission(usbDevice)
        // From API 31 the PendingIntent must be mutable so the system can add the device and grant
        // extras that the receiver reads.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        val permissionIntent = PendingIntent.getBroadcast(
            context,
            0,
            Intent(ACTION_USB_PERMISSION).apply { setPackage(context.packageName) },
            flags,
        )
        usbManager.requestPermission(usbDevice, permissionIntent)
        UsbLogger.i("已发起权限请求：${usbDevice.deviceName}")
    }

    private fun mountDevice(usbDevice: UsbDevice) {
        // Incremented on the caller's thread before queueing, so any later mount or dismount
        // invalidates this one even before it starts.
        val generation = ++mountGeneration
        usbExecutor.execute { mountDeviceInternal(usbDevice, generation) }
    }

    private fun mountDeviceInternal(usbDevice: UsbDevice, generation: Int) {
        // Runs on the worker: a stale generation or an unregistered receiver means the request is
        // dropped.
        if (generation != mountGeneration || !receiverRegistered) return

        val existing = currentMassStorageDevice
        // Same deviceId as the mounted device: Ready is rebuilt from the existing filesystem
        // without calling init again; if that read throws, the device is closed and cleared.
        if (existing?.usbDevice?.deviceId == usbDevice.deviceId) {
            runCatching {
                existing.partitions.firstOrNull()?.fileSystem?.let { fs ->
                    _deviceState.value = UsbDeviceState.Ready(
                        device = usbDevice,
                        label = fs.volumeLabel.takeUnless { it.isNullOrBlank() } ?: "U 盘",
                        totalSpace = fs.capacity,
                        freeSpace = fs.freeSpace,
                    )
                    UsbLogger.i("已挂载设备未变化，刷新 Ready：${usbDevice.deviceName}")
                }
            }.onFailure {
                UsbLogger.e("刷新已挂载设备状态失败", it)
                runCatching { existing.close() }
                currentMassStorageDevice = null
            }
            // Returns only if Ready was reached; if the read was skipped for lack of a partition,
            // the existing device is closed and mounted again below.
            if (_deviceState.value is UsbDeviceState.Ready) return
        }
        if (existing != null) {
            runCatching { existing.close() }
            currentMassStorageDevice = null
        }

        val devices = UsbMassStorageDevice.getMassStorageDevices(context)
        // A fresh UsbMassStorageDevice instance is looked up by deviceId, since the previous one
        // was closed.
        var target = devices.find { it.usbDevice.deviceId == usbDevice.deviceId }

        if (target == null) {
            UsbLogger.e("找不到对应的 UsbMassStorageDevice：${usbDevice.deviceName}")
            _deviceState.value = UsbDeviceState.Error(UsbError.unknown())
            return
        }

        var lastException: Exception? = null
        for (attempt in 0..MOUNT_RETRY_MAX) {
            // Checked before each attempt, so a detach or dismount during the retry sleep closes
            // the target and stops the loop.
            if (generation != mountGeneration) {
                runCatching { target?.close() }
                UsbLogger.i("忽略过期的 USB 挂载结果：${usbDevice.deviceName}")
                return
            }
            // The target is null only when the re-read before a retry no longer finds the device.
            if (target == null) break
            try {
                target.init()
                // init() can take a while, so the generation is checked again; a stale result is
                // closed rather than published.
                if (generation != mountGeneration) {
                    runCatching { target.close() }
                    UsbLogger.i("忽略过期的 USB 挂载结果：${usbDevice.deviceName}")
                    return
                }
                // A missing partition fails at once with an unsupported-filesystem error and is
                // not retried.
                val partition = target.partitions.firstOrNull() ?: run {
                    UsbLogger.e("未找到可用分区，可能为不支持的文件系统")
                    runCatching { target.close() }
                    _deviceState.value = UsbDeviceState.Error(UsbError.unsupportedFs())
                    return
                }
                val fs = partition.fileSystem
                // The reference is stored before Ready is published, so anyone who observes Ready
                // finds the mounted device here.
                currentMassStorageDevice = target

                _deviceState.value = UsbDeviceState.Ready(
                    device = usbDevice,
                    label = fs.volumeLabel.takeUnless { it.isNullOrBlank() } ?: "U 盘",
                    totalSpace = fs.capacity,
                    freeSpace = fs.freeSpace,
                )
                UsbLogger.i("挂载成功（attempt=$attempt）：label=${fs.volumeLabel} total=${fs.capacity} free=${fs.freeSpace}")
                return
            } catch (e: Exception) {
                lastException = e
                UsbLogger.e("挂载失败（attempt=$attempt/$MOUNT_RETRY_MAX）", e)
                // The failed instance is closed before the sleep, and the retry then uses a newly
                // listed instance.
                runCatching { target?.close() }
                if (attempt < MOUNT_RETRY_MAX) {
                    runCatching { Thread.sleep(MOUNT_RETRY_DELAY_MS) }
                    // Re-read UsbMassStorageDevice just before retry.
                    target = UsbMassStorageDevice.getMassStorageDevices(context)
                        .find { it.usbDevice.deviceId == usbDevice.deviceId }
                }
            }
        }

        // 重试耗尽，向上层报错
        UsbLogger.e("挂载最终失败，已重试 ${MOUNT_RETRY_MAX} 次", lastException)
        _deviceState.value = UsbDeviceState.Error(UsbError.io(lastException!!))
    }

    private fun handleDetached(detached: UsbDevice?) {
        // The tracked name comes from the mounted device, or else from a device that is waiting in
        // one of the permission states.
        val trackedName = currentMassStorageDevice?.usbDevice?.deviceName ?: when (val state = _deviceState.value) {
            is UsbDeviceState.Discovered -> state.device.deviceName
            is UsbDeviceState.RequestingPermission -> state.device.deviceName
            is UsbDeviceState.PermissionDenied -> state.device.deviceName
            else -> null
        }
        if (!UsbDetachPolicy.affectsCurrent(detached?.deviceName, trackedName)) {
            // When nothing is tracked but a named device left, for example one of several devices,
            // the bus is rescanned to update the state.
            if (trackedName == null && detached != null) scanAndConnectWithRetry()
            return
        }
        // Same teardown as safeDismount, followed by a rescan that can pick up another device that
        // is still plugged in.
        val device = currentMassStorageDevice
        currentMassStorageDevice = null
        mountGeneration += 1
        _deviceState.value = UsbDeviceState.Disconnected
        device?.let { d -> usbExecutor.execute { runCatching { d.close() } } }
        scanAndConnectWithRetry()
    }
}

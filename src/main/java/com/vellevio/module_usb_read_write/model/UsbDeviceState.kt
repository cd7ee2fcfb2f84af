package com.vellevio.module_usb_read_write.model

import android.hardware.usb.UsbDevice

/**
 * U 盘设备状态。
 */
sealed class UsbDeviceState {
    /** 未连接 */
    object Disconnected : UsbDeviceState()

    /** 已发现设备，尚未挂载 */
    data class Discovered(val device: UsbDevice) : UsbDeviceState()

    /** 正在等待用户授权 */
    data class RequestingPermission(val device: UsbDevice) : UsbDeviceState()

    /** 用户拒绝了授权 */
    data class PermissionDenied(val device: UsbDevice) : UsbDeviceState()

    /** 同时插入了多个 U 盘，等待用户选择 */
    data class MultipleDevicesAvailable(val devices: List<UsbDevice>) : UsbDeviceState()

    /** 已挂载，可读写 */
    data class Ready(
        val device: UsbDevice,
        val label: String,
        val totalSpace: Long,
        val freeSpace: Long,
    ) : UsbDeviceState()

    /** 出错 */
    data class Error(val error: UsbError) : UsbDeviceState()
}

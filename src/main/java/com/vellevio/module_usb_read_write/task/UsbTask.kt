package com.vellevio.module_usb_read_write.task

import com.vellevio.module_usb_read_write.model.UsbResult
import java.util.UUID

/**
 * 通用任务模型 —— 将一个 USB 文件操作封装为带 id 和名称的挂起操作
 */
class UsbTask(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val action: suspend () -> UsbResult<Unit>
)

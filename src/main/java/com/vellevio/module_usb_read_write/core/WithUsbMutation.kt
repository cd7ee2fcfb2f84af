package com.vellevio.module_usb_read_write.core

/**
 * 执行写入操作，并在执行前后使 USB 内容版本失效。
 */
internal class WithUsbMutation(private val block: suspend () -> Any?) {
    suspend operator fun invoke(): Any? {
        UsbContentVersion.invalidate()
        return try {
            block()
        } finally {
            UsbContentVersion.invalidate()
        }
    }
}

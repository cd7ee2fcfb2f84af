/*
 * Runs a write with the USB content version invalidated before it starts and again afterward, even
 * when the write throws.
 */
package com.vellevio.module_usb_read_write.core

/**
 * 执行写入操作，并在执行前后使 USB 内容版本失效。
 */
internal class UsbMutation<T>(private val block: suspend () -> T) {
    suspend operator fun invoke(): T {
        UsbContentVersion.invalidate()
        return try {
            block()
        } finally {
            UsbContentVersion.invalidate()
        }
    }
}

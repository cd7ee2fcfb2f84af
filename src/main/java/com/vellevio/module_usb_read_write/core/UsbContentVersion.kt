package com.vellevio.module_usb_read_write.core

import java.util.concurrent.atomic.AtomicLong

object UsbContentVersion {
    private val value = AtomicLong()

    fun getCurrent(): Long = value.get()

    /**
     * Returns the new value, so a caller can compare it with an earlier getCurrent.
     */
    fun invalidate(): Long = value.incrementAndGet()
}

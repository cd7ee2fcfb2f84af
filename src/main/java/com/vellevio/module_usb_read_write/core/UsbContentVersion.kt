package com.vellevio.module_usb_read_write.core

import java.util.concurrent.atomic.AtomicLong

object UsbContentVersion {
    private val value = AtomicLong()

    val current: Long get() = value.get()

    /**
     * Returns the new value, so a caller can compare it with an earlier current.
     */
    fun invalidate(): Long = value.incrementAndGet()
}

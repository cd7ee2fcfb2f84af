/*
 * True only when both names are non-null and equal, so null never matches.
 */
package com.vellevio.module_usb_read_write.core

object UsbDetachPolicy {
    fun affectsCurrent(
        detachedName: String?,
        currentName: String?,
    ): Boolean = detachedName != null && currentName != null && detachedName == currentName
}

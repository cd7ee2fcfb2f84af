/*
 * Batch counters whose progress is (completed + failed) / total, e.g. 1 + 1 of 4 gives 0.5; an
 * empty batch gives 0.
 */
package com.vellevio.module_usb_read_write.task

data class UsbBatchState(
    val total: Int,
    val completed: Int,
    val failed: Int,
    val currentTaskName: String = "",
    val isFinished: Boolean = false
) {
    val progress: Float
        get() = if (total == 0) 0f else (completed + failed).toFloat() / total.toFloat()
}

/*
 * Hands each emitted grid flag to the activity's applyLayoutMode to switch the layout.
 */
package com.vellevio.module_usb_read_write.ui

import kotlinx.coroutines.flow.FlowCollector

internal class GridModeCollector(private val activity: UsbFileManagerActivity) : FlowCollector<Boolean> {
    override suspend fun emit(grid: Boolean) { with(activity) { applyLayoutMode(grid) } }
}

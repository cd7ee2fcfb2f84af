/*
 * Passes each emitted file type filter to the activity's updateFileTypeFilterButtons, with the
 * activity as the receiver.
 */
package com.vellevio.module_usb_read_write.ui

import kotlinx.coroutines.flow.FlowCollector

internal class FileTypeFilterCollector(private val activity: UsbFileManagerActivity) : FlowCollector<UsbFileManagerViewModel.FileTypeFilter> {
    override suspend fun emit(filter: UsbFileManagerViewModel.FileTypeFilter) { with(activity) { updateFileTypeFilterButtons(filter) } }
}

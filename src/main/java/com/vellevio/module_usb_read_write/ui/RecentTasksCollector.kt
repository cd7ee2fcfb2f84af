/*
 * Forwards each emitted list of task records to the activity's updateRecentTasks for display.
 */
package com.vellevio.module_usb_read_write.ui

import kotlinx.coroutines.flow.FlowCollector

internal class RecentTasksCollector(private val activity: UsbFileManagerActivity) : FlowCollector<List<UsbFileManagerViewModel.TaskRecord>> {
    override suspend fun emit(tasks: List<UsbFileManagerViewModel.TaskRecord>) { with(activity) { updateRecentTasks(tasks) } }
}

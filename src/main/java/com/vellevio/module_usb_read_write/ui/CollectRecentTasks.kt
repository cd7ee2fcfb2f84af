/*
 * Suspends while collecting the view model's recent task list to refresh the activity's display.
 */
package com.vellevio.module_usb_read_write.ui

internal suspend fun UsbFileManagerActivity.collectRecentTasks() { model.recentTasks.collect(RecentTasksCollector(this)) }

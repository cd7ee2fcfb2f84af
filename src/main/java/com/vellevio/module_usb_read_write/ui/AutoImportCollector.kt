/*
 * Copies each emitted auto-import flag onto the activity's switch.
 */
package com.vellevio.module_usb_read_write.ui

import kotlinx.coroutines.flow.FlowCollector

internal class AutoImportCollector(private val activity: UsbFileManagerActivity) : FlowCollector<Boolean> {
    override suspend fun emit(enabled: Boolean) {
        // Writes only when the switch disagrees with the emitted value.
        activity.binding.run { if (switchAutoImport.isChecked != enabled) switchAutoImport.isChecked = enabled }
    }
}

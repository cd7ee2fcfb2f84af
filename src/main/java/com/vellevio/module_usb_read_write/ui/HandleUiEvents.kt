package com.vellevio.module_usb_read_write.ui

// Events come from a channel, so each one is received and handled once.
internal suspend fun UsbFileManagerActivity.handleUiEvents() {
    // Returns only once the channel is closed, or cancellation stops it.
    for (event in model.events) handleUiEvent(event)
}

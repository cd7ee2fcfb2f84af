/*
 * Immutable snapshot of the audio player's state; the defaults describe a player that is loading,
 * with no track, queue or error.
 */
package com.vellevio.module_usb_read_write.audio

import com.vellevio.module_usb_read_write.model.UsbFileInfo

data class AudioPlayerState(
    val track: UsbFileInfo? = null,
    val index: Int = 0,
    val count: Int = 0,
    val loading: Boolean = true,
    val ready: Boolean = false,
    val playing: Boolean = false,
    val position: Int = 0,
    val duration: Int = 0,
    val repeatOne: Boolean = false,
    val message: String? = null,
    val error: Boolean = false
)

/*
 * Runs a block through cancellableBlockingCall, giving it an Android CancellationSignal that is
 * cancelled when the calling coroutine is cancelled.
 */
package com.vellevio.module_usb_read_write.storage

import android.os.CancellationSignal

internal suspend fun <T> cancellableProviderCall(
    block: (cancellationSignal: CancellationSignal, checkActive: () -> Unit) -> T
): T {
    val cancellationSignal = CancellationSignal()
    return cancellableBlockingCall(cancellationSignal::cancel) { checkActive ->
        block(cancellationSignal, checkActive)
    }
}

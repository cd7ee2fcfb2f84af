/*
 * ConfirmDialog on the ad layout, closed by tvCancel; DialogListener adds nothing to
 * ConfirmListener.
 */
package com.lanrania.lib_base.dialog

import com.vellevio.lib_base.R

/** Asks before the reward video: confirm runs the listener and closes, cancel only closes. */
class AdDialog : ConfirmDialog(R.layout.dialog_ad_layout, R.id.tvCancel) {

    interface DialogListener : ConfirmListener
}

/*
 * ConfirmDialog on the pay layout, closed by ivCancel; DialogListener adds nothing to
 * ConfirmListener.
 */
package com.lanrania.lib_base.dialog

import com.vellevio.lib_base.R

/** Asks before the VIP page: confirm runs the listener and closes, cancel only closes. */
class PayDialog : ConfirmDialog(R.layout.dialog_pay_layout, R.id.ivCancel) {

    interface DialogListener : ConfirmListener
}

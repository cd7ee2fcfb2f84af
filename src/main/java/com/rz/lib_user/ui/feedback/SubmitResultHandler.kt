/*
 * Reacts to a submit result by closing the activity's dialog at once, then showing the result
 * message as a short toast.
 */
package com.rz.lib_user.ui.feedback

import com.blankj.utilcode.util.ToastUtils
import com.rz.lib_user.model.SubmitResult

internal class SubmitResultHandler(
    private val activity: FeedbackActivity,
) {
    fun handle(result: SubmitResult) {
        activity.dialog.dismissImmediately()
        ToastUtils.showShort(result.message)
    }
}

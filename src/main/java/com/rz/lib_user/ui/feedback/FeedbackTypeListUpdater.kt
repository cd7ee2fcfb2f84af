/*
 * Passes loaded feedback types to the activity's type adapter, ignoring an empty list so the types
 * already shown stay.
 */
package com.rz.lib_user.ui.feedback

import com.lanrania.lib_base.entity.FeedbackTypeEntity

internal class FeedbackTypeListUpdater(
    private val activity: FeedbackActivity,
) {
    fun update(data: List<FeedbackTypeEntity>) {
        if (data.isNotEmpty()) {
            activity.feedbackTypeAdapter.submitList(data)
        }
    }
}

/*
 * Sends one named event, with no extra parameters, through MobclickAgent.
 */
package com.lanrania.lib_base.common.statistics

import android.content.Context
import com.umeng.analytics.MobclickAgent

/** Analytics events, counted by Umeng. */
object MobClickUtils {

    fun trackEvent(context: Context, eventId: String) {
        MobclickAgent.onEvent(context, eventId)
    }
}

package com.rz.lib_user.ui.feedback

import com.lanrania.lib_base.entity.LoadingData

internal class LoadingStatusHandler {
    fun handle(data: LoadingData) {
        // The status is read but no action is taken on it
        data.status
    }
}

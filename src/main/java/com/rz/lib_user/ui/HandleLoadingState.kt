/*
 * Maps the view model's loading states onto the login page's prompt dialog.
 */
package com.rz.lib_user.ui

import com.lanrania.lib_base.entity.LoadingData
import com.lanrania.lib_base.viewmodel.BaseViewModel

/**
 *  描述: 状态为1001时显示加载框，否则立即关闭
 */
internal fun OneClickLoginActivity.handleLoadingState(data: LoadingData) {
    when (data.status) {
        // Only the show status opens the dialog with its tips; every other status closes it at
        // once.
        BaseViewModel.LOADING_SHOW -> dialog.showLoading(data.loadingTips)
        else -> dialog.dismissImmediately()
    }
}

package com.rz.lib_user.ui.vip

import com.lanrania.lib_base.entity.LoadingData
import com.lanrania.lib_base.viewmodel.BaseViewModel

/**
 * A repeated 1001 calls showLoading again rather than being ignored.
 */
internal fun VipActivity.handleLoadingStatus(data: LoadingData) {
    // 1001 requests the loading dialog, any other status hides it
    if (data.status == BaseViewModel.LOADING_SHOW) {
        dialog.showLoading("加载中")
    } else {
        dialog.dismissImmediately()
    }
}

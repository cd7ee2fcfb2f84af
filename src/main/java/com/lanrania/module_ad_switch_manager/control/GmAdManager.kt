package com.lanrania.module_ad_switch_manager.control

import com.blankj.utilcode.util.LogUtils

/**
 * 广告总开关：isUseAdExp 只通过 [AdControlManager.setOpen] 设置，默认关闭
 */
object GmAdManager {
    var isUseAdExp = false
        private set

    /** 本地风控认为广告是否开启 */
    var localAdExp = true

    val isLocalAdExp: Boolean
        get() = localAdExp

    /** 禁止SDK模式（审核模式或命中黑名单） */
    var forbidSdkMode = false

    fun setUseAdExp(open: Boolean, msg: String?) {
        LogUtils.d("GmAdManager", "广告开关：$open，$msg")
        isUseAdExp = open
    }
}

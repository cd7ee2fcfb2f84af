package com.lanrania.module_ad_switch_manager

/**
 * 开屏广告加载结果：展示算加载成功，未展示就结束算加载失败
 */
interface SplashAdLoadCallback {
    fun onLoadSuccess()
    fun onLoadFail()
    fun onAdShow() = onLoadSuccess()
    fun onAdLoadFail() = onLoadFail()
    fun onAdClose() {}
}

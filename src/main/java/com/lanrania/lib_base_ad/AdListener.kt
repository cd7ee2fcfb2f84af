package com.lanrania.lib_base_ad

import android.os.Bundle

/**
 * 广告状态回调，按需重写
 */
interface IAdListener {
    fun onAdLoadError() {}
    fun onAdLoadError(msg: String) {}
    fun onAdLoadError(errorEnum: AdErrorEnum) {}
    fun onAdLoadError(errorEnum: AdErrorEnum, msg: String) {}
    fun onAdShow() {}
    fun onAdVideoBarClick() {}
    fun onAdClose() {}
    fun onVideoComplete() {}
    fun onSkippedVideo() {}
}

/**
 * 激励视频回调，奖励到达时回调 [onAdReward]
 */
interface RewardAdListener : IAdListener {
    fun onAdReward(msg: String, extraInfo: Bundle?)
}

/**
 * 开屏回调：pauseLoadingProgress 表示广告已展示，jumpToMain 表示开屏结束（未展示或已关闭）
 */
interface SplashAdListener {
    fun jumpToMain()
    fun cancelLoadingProgress()
    fun pauseLoadingProgress()
    fun resumeLoadingProgress()
}

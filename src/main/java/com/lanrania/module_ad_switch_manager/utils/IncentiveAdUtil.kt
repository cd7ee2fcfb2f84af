package com.lanrania.module_ad_switch_manager.utils

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.lanrania.lib_base_ad.RewardAdListener
import com.lanrania.module_ad_switch_manager.AdSwitchManger

object IncentiveAdUtil {

    /**
     * 播放激励视频（adKey 作为广告tag），获得奖励后执行 doSomething；视频加载或播放失败时也执行，不阻断用户操作
     */
    fun clickAdAndPayWithIncentiveMode(activity: FragmentActivity, adKey: String, doSomething: () -> Unit) {
        var done = false
        val runOnce = {
            if (!done) {
                done = true
                doSomething()
            }
        }
        AdSwitchManger.loadRewardVideoAd(
            false, false, false, activity, AdSwitchManger.adConfig?.rewardVideoId, adKey,
            object : RewardAdListener {
                override fun onAdReward(msg: String, extraInfo: Bundle?) = runOnce()
                override fun onAdLoadError() = runOnce()
                override fun onAdLoadError(msg: String) = runOnce()
            }, false
        )
    }
}

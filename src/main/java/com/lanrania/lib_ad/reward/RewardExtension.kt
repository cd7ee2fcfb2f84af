/*
 * Provides the entry point for rewarded video. It checks SDK initialisation and the load rules,
 * resolves the ad id, then reuses or creates the AdRewardManager cached under the tag and starts a
 * load. The cache is global and keyed only by tag.
 */
package com.lanrania.lib_ad.reward

import androidx.activity.ComponentActivity
import com.lanrania.lib_ad.checkSDKInit
import com.lanrania.lib_ad.getAdConfig
import com.lanrania.lib_ad.toast
import com.lanrania.lib_base_ad.AdErrorEnum
import com.lanrania.lib_base_ad.CsjRewardInfo
import com.lanrania.lib_base_ad.RewardAdListener
import com.lanrania.lib_base_ad.checkCanLoadAdByTag

/**
 * Shared across all activities; AdRewardManager removes its own entry when its activity is
 * destroyed.
 */
val rewardManagerMap: MutableMap<String, AdRewardManager> = mutableMapOf()

fun ComponentActivity.loadRewardAd(
    isUseInsideJudge: Boolean,
    adSwitchStatus: Boolean,
    isVip: Boolean,
    rewardId: String?,
    tag: String?,
    rewardInfo: CsjRewardInfo?,
    adListener: RewardAdListener?,
    ignoreIntervalTime: Boolean = false
) {
    // A null tag falls back to one fixed key, so all untagged callers share a single manager.
    val tempTag = tag ?: "LoadReward"

    if (!checkSDKInit("激励视频", adListener)) {
        return
    }

    // The interval argument falls back to 180 when getAdConfig returns null; the callback decides
    // whether loading continues.
    checkCanLoadAdByTag(
        this,
        isUseInsideJudge,
        adSwitchStatus,
        isVip, tempTag, "激励视频",
        ignoreIntervalTime,
        getAdConfig()?.intervalTime ?: 180
    ) { pass, errorCode, msg ->
        if (!pass) {
            toast("后台配置参数不符合显示" + "激励视频" + " ，时间间隔改小点试试")
            adListener?.onAdLoadError(msg)
            adListener?.onAdLoadError(errorCode, msg)
            return@checkCanLoadAdByTag
        }
        // An explicit rewardId wins; only null falls back to the configured rewardVideoId.
        // Example: a rewardId of "" stays "" and fails the empty check below.
        var tempRewardId = rewardId
        if (tempRewardId == null) {
            tempRewardId = getAdConfig()?.rewardVideoId
        }
        if (tempRewardId.isNullOrEmpty()) {
            toast("激励视频" + " ID为空")
            adListener?.onAdLoadError("激励视频" + "ID为空，不加载" + "激励视频" + "广告")
            adListener?.onAdLoadError(
                AdErrorEnum.AD_ERROR,
                "激励视频" + "ID为空，不加载" + "激励视频" + "广告"
            )
            return@checkCanLoadAdByTag
        } else {
            // An existing manager for the tag is reused with the id and activity it was created
            // with; this call's adListener receives the events.
            if (!rewardManagerMap.containsKey(tempTag)) {
                // The same null-only fallback is applied again to the id handed to the new
                // manager; a non-null config is required at this point.
                rewardManagerMap[tempTag] =
                    AdRewardManager(
                        this,
                        if (rewardId == null) getAdConfig()?.rewardVideoId else rewardId,
                        getAdConfig()!!, adListener, tempTag
                    )
            }
            rewardManagerMap[tempTag]?.adListener = adListener
            // The load result and display are handled inside the manager, so this call returns
            // before the ad appears.
            rewardManagerMap[tempTag]?.loadRewardAd(rewardInfo)
        }
    }
}

/*
 * Entry point for interstitial ads: after the SDK-initialised check it runs checkCanLoadAdByTag,
 * passing isLauncherLoadChaPinAd so the first request can be judged as a launch interstitial. An
 * approved request resolves the ID and keeps one AdInterstitialManager per tag in
 * interstitialManagerMap. It then asks that manager to load and show.
 */
package com.lanrania.lib_ad.interstitial

import androidx.activity.ComponentActivity
import com.lanrania.lib_ad.getAdConfig
import com.lanrania.lib_ad.checkSDKInit
import com.lanrania.lib_ad.toast
import com.lanrania.lib_base_ad.AdErrorEnum
import com.lanrania.lib_base_ad.IAdListener
import com.lanrania.lib_base_ad.checkCanLoadAdByTag

val interstitialManagerMap: MutableMap<String, AdInterstitialManager> = mutableMapOf()

//是否是启动插屏广告，首次加载回调后置为false
var isLauncherLoadChaPinAd = true
    private set

fun ComponentActivity.loadInterstitialAd(
    isUseInsideJudge: Boolean,
    adSwitchStatus: Boolean,
    isVip: Boolean,
    interactionId: String?,
    tag: String? = "LoadChaPin",
    adListener: IAdListener? = null,
) {
    var adTag = tag
    if (adTag == null) {
        adTag = "LoadChaPin" //默认tag
    }
    val showWhichAd = "插屏"
    if (!checkSDKInit(showWhichAd, adListener)) {
        return
    }
    checkCanLoadAdByTag(
        this,
        isUseInsideJudge,
        adSwitchStatus,
        isVip,
        adTag,
        showWhichAd,
        isLauncherLoadChaPinAd,
        getAdConfig()?.intervalTime ?: 180
    ) { status, errorCode, errorMsg ->
        isLauncherLoadChaPinAd = false
        // The launcher flag is cleared before status is checked, so even a rejected first request
        // ends launcher mode for all later calls.
        if (!status) {
            toast("后台配置参数不符合显示${showWhichAd} ，时间间隔改小点试试")
            adListener?.onAdLoadError(errorMsg)
            adListener?.onAdLoadError(errorCode, errorMsg)
            return@checkCanLoadAdByTag
        }
        // Only null falls back to the config's interactionId: passing "" keeps "", which the empty
        // check below rejects with both error callbacks.
        var mInteractionId = interactionId
        if (mInteractionId == null) {
            mInteractionId = getAdConfig()?.let {
                it.interactionId
            }
        }
        if (mInteractionId.isNullOrEmpty()) {
            toast("$showWhichAd ID为空")
            adListener?.onAdLoadError("${showWhichAd}ID为空，不加载${showWhichAd}广告")
            adListener?.onAdLoadError(AdErrorEnum.AD_ERROR, "${showWhichAd}ID为空，不加载${showWhichAd}广告")
            return@checkCanLoadAdByTag
        }
        // A manager already stored for the tag is reused with its original ID and listener until
        // its activity's ON_DESTROY removes it.
        if (!interstitialManagerMap.containsKey(adTag)) {
            interstitialManagerMap[adTag] = AdInterstitialManager(
                this,
                mInteractionId,
                getAdConfig()!!, adListener, adTag
            )
        }
        interstitialManagerMap[adTag]?.loadInterstitialAd()
    }
}

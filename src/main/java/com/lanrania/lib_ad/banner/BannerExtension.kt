/*
 * Loads a banner into a container after two gates: the SDK check, then checkCanLoadAdByTag. That
 * call gets the switch, VIP flag and tag, plus the config's intervalTime, or 180 when there is no
 * config. One AdFlowManager per tag is kept in bannerManagerMap and reused while it holds the same
 * container.
 */
package com.lanrania.lib_ad.banner

import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import com.lanrania.lib_ad.checkSDKInit
import com.lanrania.lib_ad.flow.AdFlowManager
import com.lanrania.lib_ad.getAdConfig
import com.lanrania.lib_ad.toast
import com.lanrania.lib_base_ad.IAdListener
import com.lanrania.lib_base_ad.checkCanLoadAdByTag

/**
 * Keyed by tag; an entry is replaced when a call brings another container.
 */
val bannerManagerMap: MutableMap<String, AdFlowManager> = mutableMapOf()

fun ComponentActivity.loadBannerAd(
    isUseInsideJudge: Boolean,
    adSwitchStatus: Boolean,
    isVip: Boolean,
    bannerId: String?,
    container: FrameLayout,
    tag: String? = "LoadBanner",
    adListener: IAdListener? = null
) {
    val adTag = tag ?: "LoadBanner"
    val showWhichAd = "Banner"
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
        false,
        getAdConfig()?.intervalTime ?: 180
    ) { status, errorCode, errorMsg ->
        if (!status) {
            toast("后台配置参数不符合显示${showWhichAd} ，时间间隔改小点试试")
            adListener?.onAdLoadError(errorMsg)
            adListener?.onAdLoadError(errorCode, errorMsg)
            return@checkCanLoadAdByTag
        }
        // A new manager is made when the tag has none or its manager holds a different container.
        // The id falls back to the config's bannerId. getAdConfig() is non-null here because
        // checkSDKInit has passed.
        if (bannerManagerMap[adTag]?.checkFlowContainer(container) != true) {
            bannerManagerMap[adTag] = AdFlowManager(
                this, container, bannerId ?: getAdConfig()?.bannerId, getAdConfig()!!, adTag, adListener, true
            )
        }
        bannerManagerMap[adTag]?.loadFlowAd(container)
    }
}

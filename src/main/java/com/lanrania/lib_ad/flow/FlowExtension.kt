/*
 * Loads a feed (information flow) ad into a given FrameLayout for a tag. It first checks that the
 * SDK is initialised, then asks checkCanLoadAdByTag whether this tag may show an ad now. If that
 * check rejects, it shows a toast and notifies both onAdLoadError overloads. If it approves, it
 * reuses or builds the AdFlowManager stored in flowManagerMap under the tag, then loads into the
 * container.
 */
package com.lanrania.lib_ad.flow

import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import com.lanrania.lib_ad.getAdConfig
import com.lanrania.lib_ad.checkSDKInit
import com.lanrania.lib_ad.toast
import com.lanrania.lib_base_ad.IAdListener
import com.lanrania.lib_base_ad.checkCanLoadAdByTag

val flowManagerMap: MutableMap<String, AdFlowManager> = mutableMapOf()

fun ComponentActivity.loadFlowAd(
    isUseInsideJudge: Boolean,
    adSwitchStatus: Boolean,
    isVip: Boolean,
    flowId: String?,
    flowContainer: FrameLayout,
    tag: String? = "LoadFlow",
    adListener: IAdListener? = null
) {
    var adTag = tag
    if (adTag == null) {
        adTag = "LoadFlow" //默认tag
    }
    val showWhichAd = "信息流"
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
        // The stored manager is reused only when one exists and checkFlowContainer accepts this
        // container; a false result replaces the tag's manager with one bound to the new
        // container.
        if (!(flowManagerMap.containsKey(adTag) && flowManagerMap[adTag]?.checkFlowContainer(
                flowContainer
            ) != false)
        ) {
            var mFlowId = flowId
            if (mFlowId == null) {
                mFlowId = getAdConfig()?.let {
                    it.informationFlowId
                }
            }
            // getAdConfig()!! throws if no config is loaded, so a null flowId can only fall back
            // to informationFlowId when a config exists.
            flowManagerMap[adTag] =
                AdFlowManager(this, flowContainer, mFlowId, getAdConfig()!!, adTag, adListener)
        }
        flowManagerMap[adTag]?.loadFlowAd(flowContainer)
    }
}

/*
 * Loads a full-screen video ad for a tag once the SDK-initialised and checkCanLoadAdByTag gates
 * pass, keeping one AdFullManager per tag in fullAdManagerMap. A rejected check shows a toast and
 * notifies both onAdLoadError overloads.
 */
package com.lanrania.lib_ad.full

import androidx.activity.ComponentActivity
import com.lanrania.lib_ad.getAdConfig
import com.lanrania.lib_ad.checkSDKInit
import com.lanrania.lib_ad.toast
import com.lanrania.lib_base_ad.IAdListener
import com.lanrania.lib_base_ad.checkCanLoadAdByTag

val fullAdManagerMap: MutableMap<String, AdFullManager> = mutableMapOf()

fun ComponentActivity.loadFullAd(
    isUseInsideJudge: Boolean,
    adSwitchStatus: Boolean,
    isVip: Boolean,
    fullId: String?,
    tag: String? = "LoadFullVideo",
    adListener: IAdListener? = null,
) {
    var adTag = tag
    if (adTag == null) {
        adTag = "LoadFullVideo" //默认tag
    }
    val showWhichAd = "全屏"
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
        // Only the first call for a tag builds the manager, so a later fullId or adListener for
        // the same tag is ignored while the entry stays in the map.
        if (!fullAdManagerMap.containsKey(adTag)) {
            var mFullId = fullId
            // A null fullId falls back to the config's fullScreenVideoId; getAdConfig()!! below
            // throws if no config is loaded.
            if (mFullId == null) {
                mFullId = getAdConfig()?.let {
                    it.fullScreenVideoId
                }
            }
            fullAdManagerMap[adTag] =
                AdFullManager(this, mFullId, getAdConfig()!!, adListener, adTag)
        }
        fullAdManagerMap[adTag]?.loadInterstitialAd()

    }
}

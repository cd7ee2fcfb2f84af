/*
 * Keeps the ad config and the debug-toast flag for the whole module, and starts the ad SDK.
 * initCsjSdk must run before any loader. checkSDKInit, which every loader calls first, passes only
 * once a config is stored and TTAdSdk reports that it is ready.
 */
package com.lanrania.lib_ad

import android.app.Application
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTCustomController
import com.lanrania.lib_base_ad.AdConfig
import com.lanrania.lib_base_ad.AdErrorEnum
import com.lanrania.lib_base_ad.IAdListener

/** 初始化时传入的广告配置 */
var adConfig: AdConfig? = null
    /**
     * Only code in this file can assign it. initCsjSdk sets it on every call, even when the app id
     * is empty and the SDK is never started.
     */
    private set

/** 是否弹出调试toast */
internal var testToast = false

/**
 * 初始化穿山甲SDK，结果通过 initSdkState 回调；没有应用id时回调失败
 */
fun Application.initCsjSdk(
    config: AdConfig,
    isDebug: Boolean,
    showTestToast: Boolean,
    initSdkState: ((Boolean) -> Unit)?
) {
    adConfig = config
    testToast = showTestToast
    if (config.adAppId.isNullOrEmpty()) {
        log("lib_csj_ad", "initCsjSdk: 应用id为空，不初始化")
        initSdkState?.invoke(false)
        return
    }
    // init only configures the SDK. start, below, is the only step whose callback reports true or
    // false to initSdkState.
    TTAdSdk.init(
        this, TTAdConfig.Builder()
            .appId(config.adAppId)
            .useMediation(config.csjUseMediation)
            .debug(isDebug)
            .customController(object : TTCustomController() {
                override fun getMediationPrivacyConfig() = CsjMediationPrivacyConfig()
            })
            .build()
    )
    TTAdSdk.start(object : TTAdSdk.Callback {
        override fun success() {
            log("lib_csj_ad", "初始化成功")
            initSdkState?.invoke(true)
        }

        override fun fail(code: Int, msg: String) {
            log("lib_csj_ad", "初始化失败 code = $code msg = $msg")
            initSdkState?.invoke(false)
        }
    })
}

/**
 * SDK未初始化（或没有配置）时回调错误并返回false
 */
fun checkSDKInit(showWhichAd: String, adListener: IAdListener?): Boolean {
    // Both a stored config and a ready SDK are needed. If either is missing, the error goes to
    // both onAdLoadError overloads, a toast shows when testToast is on, and the caller must stop.
    if (adConfig != null && TTAdSdk.isSdkReady()) {
        return true
    }
    val msg = "广告SDK未初始化，不加载${showWhichAd}广告"
    log("lib_csj_ad", msg)
    toast(msg)
    adListener?.onAdLoadError(msg)
    adListener?.onAdLoadError(AdErrorEnum.AD_ERROR, msg)
    return false
}

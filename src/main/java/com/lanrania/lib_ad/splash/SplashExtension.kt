/*
 * Loads a splash ad for a launch screen. It checks that the SDK is ready and the id is not empty,
 * sizes the slot to the full display, and gives the ad view to the container only after the SDK
 * has rendered it. Both early returns also call jumpToMain, just as the load-failure,
 * render-failure and close paths do.
 */
package com.lanrania.lib_ad.splash

import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.lanrania.lib_ad.checkSDKInit
import com.lanrania.lib_ad.log
import com.lanrania.lib_ad.toast
import com.lanrania.lib_base_ad.SplashAdListener
import com.lanrania.lib_base_ad.getPx2dp

/**
 * 加载开屏广告并放入容器：展示时 pauseLoadingProgress，加载或渲染失败、关闭时 jumpToMain
 */
fun ComponentActivity.loadSplashAd(
    adContainer: FrameLayout,
    splashAdId: String?,
    listener: SplashAdListener?
) {
    val logTag = "开屏广告"
    // A null listener is passed here, so the SDK error is only logged and toasted; the splash
    // listener hears of it through jumpToMain.
    if (!checkSDKInit("开屏", null)) {
        listener?.jumpToMain()
        return
    }
    if (splashAdId.isNullOrEmpty()) {
        log("lib_csj_ad", "loadSplashAd: ${logTag}ID为空，不加载$logTag")
        toast("${logTag}ID为空")
        listener?.jumpToMain()
        return
    }
    val dm = resources.displayMetrics
    // Both sizes cover the whole display: the image size in pixels, the express size in dp through
    // getPx2dp.
    val adSlot = AdSlot.Builder()
        .setCodeId(splashAdId)
        .setImageAcceptedSize(dm.widthPixels, dm.heightPixels)
        .setExpressViewAcceptedSize(getPx2dp(dm.widthPixels), getPx2dp(dm.heightPixels))
        .build()
    // The 3500 passed after the listener is the load timeout in milliseconds.
    TTAdSdk.getAdManager().createAdNative(this)
        .loadSplashAd(adSlot, object : TTAdNative.CSJSplashAdListener {
            // A successful load alone shows nothing; the view waits for onSplashRenderSuccess.
            override fun onSplashLoadSuccess(ad: CSJSplashAd) {
                log("lib_csj_ad", "${logTag}加载完成")
            }

            override fun onSplashLoadFail(error: CSJAdError) {
                log("lib_csj_ad", "${logTag}加载错误 code = ${error.code} msg = ${error.msg}")
                toast("$logTag 加载错误 ${error.code}")
                listener?.jumpToMain()
            }

            override fun onSplashRenderSuccess(ad: CSJSplashAd) {
                // On a destroyed activity the rendered ad is dropped, and jumpToMain is not called
                // on this path.
                if (isDestroyed) return
                ad.setSplashAdListener(object : CSJSplashAd.SplashAdListener {
                    override fun onSplashAdShow(ad: CSJSplashAd) {
                        log("lib_csj_ad", "${logTag}展示")
                        listener?.pauseLoadingProgress()
                    }

                    override fun onSplashAdClick(ad: CSJSplashAd) {
                        log("lib_csj_ad", "${logTag}点击")
                    }

                    override fun onSplashAdClose(ad: CSJSplashAd, closeType: Int) {
                        log("lib_csj_ad", "${logTag}关闭")
                        adContainer.removeAllViews()
                        listener?.jumpToMain()
                    }
                })
                adContainer.removeAllViews()
                adContainer.addView(ad.splashView)
            }

            override fun onSplashRenderFail(ad: CSJSplashAd, error: CSJAdError) {
                log("lib_csj_ad", "${logTag}渲染错误 code = ${error.code} msg = ${error.msg}")
                listener?.jumpToMain()
            }
        }, 3500)
}

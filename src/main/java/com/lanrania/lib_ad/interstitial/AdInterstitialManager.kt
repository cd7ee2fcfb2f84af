/*
 * Loads and immediately shows a full-screen interstitial through TTAdSdk for one activity and tag.
 * The manager observes the activity's lifecycle from construction: ON_START and ON_STOP toggle a
 * foreground flag that gates loading. ON_DESTROY releases the held ad, drops the manager from
 * interstitialManagerMap and stops observing. loadInterstitialAd builds an AdSlot and hands the
 * result to mFullScreenVideoListener, whose load or cached callback stores the ad and calls
 * showInterstitialFullAd. That method attaches the interaction listener, which forwards show,
 * click, close, complete and skip events to the IAdListener.
 */
package com.lanrania.lib_ad.interstitial

import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.lanrania.lib_ad.full.fullAdManagerMap
import com.lanrania.lib_ad.log
import com.lanrania.lib_ad.toast
import com.lanrania.lib_ad.printShowInfo
import com.lanrania.lib_base_ad.AdConfig
import com.lanrania.lib_base_ad.AdErrorEnum
import com.lanrania.lib_base_ad.IAdListener
import com.lanrania.lib_base_ad.getPx2dp

class AdInterstitialManager(
    private val activity: ComponentActivity,
    private val interstitialId: String?,
    private val adConfig: AdConfig,
    private val adListener: IAdListener? = null,
    private val tag: String
) : LifecycleEventObserver {
    /**
     * Null until the first successful load callback; showInterstitialFullAd does nothing while it
     * is null.
     */
    private var mTTFullScreenVideoAd: TTFullScreenVideoAd? = null
    private val logTag = "插屏广告"
    /**
     * Starts false; because addObserver in init replays lifecycle events up to the activity's
     * current state, an already started activity sets this to true before construction returns.
     */
    private var isInForeground = false

    init {
        activity.lifecycle.addObserver(this)
    }

    fun loadInterstitialAd() {
        // A null or empty ID reports both onAdLoadError overloads and makes no SDK request.
        if (interstitialId.isNullOrEmpty()) {
            log("lib_csj_ad", "loadInterstitialAd: ${logTag}ID为空，不加载${logTag}")
            toast("${logTag}ID为空")
            adListener?.onAdLoadError("${logTag}ID为空，不加载${logTag}")
            adListener?.onAdLoadError(AdErrorEnum.AD_ERROR, "${logTag}ID为空，不加载${logTag}")
            return
        }
        // While the activity is stopped the request is dropped with only a log line; the listener
        // gets no callback.
        if (!isInForeground) {
            log("lib_csj_ad", "${activity.javaClass.simpleName}未进入前台，不加载${logTag}")
            return
        }
        // The full screen size in pixels is the accepted image size; the express width is that
        // width converted by getPx2dp, with 0f passed as the height.
        val metrics = activity.resources.displayMetrics
        val mExpressWidth = metrics.widthPixels
        val mExpressHeight = metrics.heightPixels
        val adSlot = AdSlot.Builder()
            .setCodeId(interstitialId)
            .setOrientation(adConfig.interactionOrientation.num)
            .setImageAcceptedSize(mExpressWidth, mExpressHeight)
            .setExpressViewAcceptedSize(
                getPx2dp(mExpressWidth),
                0f
            )
            .setMediationAdSlot(
                MediationAdSlot.Builder().setMuted(true).setVolume(0.7f)
                    .setBidNotify(true).build()
            ).build()
        // The load is asynchronous and its result arrives in mFullScreenVideoListener, which is
        // initialised after the init block but during construction, so before any call here.
        TTAdSdk.getAdManager().createAdNative(activity).loadFullScreenVideoAd(adSlot, mFullScreenVideoListener)
    }

    private fun showInterstitialFullAd() {
        if (mTTFullScreenVideoAd != null) {
            mTTFullScreenVideoAd?.setFullScreenVideoAdInteractionListener(
                mFullScreenVideoAdInteractionListener
            )
            // The interaction listener is set before showing so events from the shown ad reach
            // adListener.
            mTTFullScreenVideoAd?.showFullScreenVideoAd(activity)
            //输出展示信息
            mTTFullScreenVideoAd?.mediationManager?.printShowInfo()
        }
    }

    // 监听状态
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_CREATE -> {

            }

            Lifecycle.Event.ON_START -> {
                isInForeground = true
                log("lib_csj_ad", "${activity.javaClass.simpleName}处于前台")
            }

            Lifecycle.Event.ON_RESUME -> {

            }

            Lifecycle.Event.ON_PAUSE -> {

            }

            Lifecycle.Event.ON_STOP -> {
                isInForeground = false
                log("lib_csj_ad", "${activity.javaClass.simpleName}处于后台")
            }

            Lifecycle.Event.ON_DESTROY -> {
                log("lib_csj_ad", "onStateChanged: ${logTag}ON_DESTROY")
                mTTFullScreenVideoAd?.mediationManager?.destroy()
                // Removing the tag lets the next load for it build a fresh manager tied to the new
                // activity; the observer is removed last so no further events arrive.
                interstitialManagerMap.remove(tag)
                fullAdManagerMap.remove(tag, this)
                activity.lifecycle.removeObserver(this)
            }

            Lifecycle.Event.ON_ANY -> {

            }
        }
    }

    private val mFullScreenVideoListener = object : TTAdNative.FullScreenVideoAdListener {
        override fun onError(code: Int, message: String) {
            log("lib_csj_ad", "${logTag}加载错误 onError code = $code msg = $message")
            toast("$logTag 加载错误 $code")
            adListener?.onAdLoadError(message)
            adListener?.onAdLoadError(AdErrorEnum.AD_ERROR, message)
        }

        override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {
            log("lib_csj_ad", "${logTag}加载完成")
            toast("$logTag 加载完成")
            // Kept so destroy can release it on ON_DESTROY; the one it replaces is released now.
            if (mTTFullScreenVideoAd !== ad) mTTFullScreenVideoAd?.mediationManager?.destroy()
            mTTFullScreenVideoAd = ad
            showInterstitialFullAd()
        }

        @Deprecated("Deprecated in Java")
        override fun onFullScreenVideoCached() {
        }

        override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd) {
            log("lib_csj_ad", "${logTag}使用缓存加载完成")
            toast("${logTag}使用缓存加载完成")
            // The loaded callback has already shown this ad.
            if (mTTFullScreenVideoAd === ad) return
            mTTFullScreenVideoAd = ad
            showInterstitialFullAd()
        }
    }
    private val mFullScreenVideoAdInteractionListener =
        object : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
            // Each callback logs and forwards one-to-one to adListener, which may be null.
            override fun onAdShow() {
                log("lib_csj_ad", "$logTag" + "展示")
                adListener?.onAdShow()
            }

            override fun onAdVideoBarClick() {
                log("lib_csj_ad", "$logTag" + "点击")
                adListener?.onAdVideoBarClick()
            }

            override fun onAdClose() {
                log("lib_csj_ad", "$logTag" + "关闭")
                adListener?.onAdClose()
            }

            override fun onVideoComplete() {
                log("lib_csj_ad", "$logTag" + "完成")
                adListener?.onVideoComplete()
            }

            override fun onSkippedVideo() {
                log("lib_csj_ad", "$logTag" + "跳过")
                adListener?.onSkippedVideo()
            }
        }
}

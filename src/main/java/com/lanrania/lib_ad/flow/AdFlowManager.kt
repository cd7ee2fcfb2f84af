/*
 * Loads a template ad, either a feed ad or a banner, into a FrameLayout for one activity, and
 * cleans up when that activity is destroyed. The manager registers itself as a lifecycle observer
 * when created. loadFlowAd builds an AdSlot from the config's dp size, asks the SDK for the ad,
 * renders the first one returned, and puts it into the container only after the render succeeds. A
 * load error, an empty reply and a render failure all go through the one onError, which reports to
 * the listener. On ON_DESTROY the ad is destroyed and the manager leaves bannerManagerMap or
 * flowManagerMap, but only while the map still points at this instance.
 */
package com.lanrania.lib_ad.flow

import android.view.View
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.lanrania.lib_ad.banner.bannerManagerMap
import com.lanrania.lib_ad.log
import com.lanrania.lib_ad.toast
import com.lanrania.lib_base_ad.AdConfig
import com.lanrania.lib_base_ad.AdErrorEnum
import com.lanrania.lib_base_ad.IAdListener

/**
 * Loads a template (express) ad into its container: a feed ad of flowAdDpWidth x flowAdDpHeight, or with isBanner
 * a banner of bannerDpWidth x bannerDpHeight. On its activity's ON_DESTROY it destroys the ad and leaves its map.
 */
class AdFlowManager(
    private val activity: ComponentActivity,
    private val container: FrameLayout,
    private val flowId: String?,
    private val adConfig: AdConfig,
    private val tag: String,
    private val adListener: IAdListener? = null,
    private val isBanner: Boolean = false
) : LifecycleEventObserver {
    private val logTag = if (isBanner) "Banner广告" else "信息流广告"
    /**
     * The ad this manager currently owns. A newer successful load destroys it before taking its
     * place, so at most one ad is held.
     */
    private var mExpressAd: TTNativeExpressAd? = null

    init {
        activity.lifecycle.addObserver(this)
    }

    /**
     * Compares by identity, so only the very same container instance counts; bannerManagerMap
     * relies on this to decide whether a manager is reused.
     */
    fun checkFlowContainer(flowContainer: FrameLayout) = flowContainer === container

    fun loadFlowAd(flowContainer: FrameLayout) {
        if (flowId.isNullOrEmpty()) {
            log("lib_csj_ad", "loadFlowAd: ${logTag}ID为空，不加载$logTag")
            toast("${logTag}ID为空")
            adListener?.onAdLoadError("${logTag}ID为空，不加载$logTag")
            adListener?.onAdLoadError(AdErrorEnum.AD_ERROR, "${logTag}ID为空，不加载$logTag")
            return
        }
        val width = if (isBanner) adConfig.bannerDpWidth else adConfig.flowAdDpWidth
        val height = if (isBanner) adConfig.bannerDpHeight else adConfig.flowAdDpHeight
        val adSlot = AdSlot.Builder()
            .setCodeId(flowId)
            .setExpressViewAcceptedSize(width.toFloat(), height.toFloat())
            .build()
        val listener = object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String) {
                log("lib_csj_ad", "${logTag}加载错误 onError code = $code msg = $message")
                toast("$logTag 加载错误 $code")
                adListener?.onAdLoadError(message)
                adListener?.onAdLoadError(AdErrorEnum.AD_ERROR, message)
            }

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                // A null or empty list is reported like a load error, with code -1.
                val ad = ads?.firstOrNull() ?: return onError(-1, "${logTag}为空")
                log("lib_csj_ad", "${logTag}加载完成")
                mExpressAd?.destroy()
                mExpressAd = ad
                ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
                    override fun onAdClicked(view: View?, type: Int) {
                        adListener?.onAdVideoBarClick()
                    }

                    override fun onAdShow(view: View?, type: Int) {
                        adListener?.onAdShow()
                    }

                    override fun onRenderFail(view: View?, msg: String, code: Int) {
                        onError(code, msg)
                    }

                    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                        // The container is cleared only after a render succeeds, so a failed
                        // render leaves the container's views as they were.
                        flowContainer.removeAllViews()
                        flowContainer.addView(ad.expressAdView)
                    }
                })
                ad.render()
            }
        }
        val adNative = TTAdSdk.getAdManager().createAdNative(activity)
        if (isBanner) adNative.loadBannerExpressAd(adSlot, listener)
        else adNative.loadNativeExpressAd(adSlot, listener)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            log("lib_csj_ad", "onStateChanged: ${logTag}ON_DESTROY")
            mExpressAd?.destroy()
            (if (isBanner) bannerManagerMap else flowManagerMap).remove(tag, this)
            activity.lifecycle.removeObserver(this)
        }
    }
}

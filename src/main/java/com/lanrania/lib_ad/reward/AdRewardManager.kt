/*
 * Loads a rewarded video ad through the ad SDK for one activity and shows it as soon as it
 * arrives. Each SDK load and playback event goes to a RewardAdListener that can be swapped.
 * loadRewardAd builds an AdSlot from the screen size, the configured orientation and optional
 * reward info. The load listener then stores the returned ad and shows it, and the interaction
 * listener is attached just before display. From construction the manager observes the activity
 * lifecycle; on ON_DESTROY it releases the current ad, removes its tag from rewardManagerMap and
 * unregisters itself.
 */
package com.lanrania.lib_ad.reward

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.lanrania.lib_ad.log
import com.lanrania.lib_ad.printShowInfo
import com.lanrania.lib_ad.toast
import com.lanrania.lib_base_ad.AdConfig
import com.lanrania.lib_base_ad.AdErrorEnum
import com.lanrania.lib_base_ad.CsjRewardInfo
import com.lanrania.lib_base_ad.RewardAdListener
import com.lanrania.lib_base_ad.getPx2dp

/**
 * Holds at most one ad at a time; adListener is a var so that a cached instance can send its
 * events to whichever caller loaded last.
 */
class AdRewardManager(
    private val activity: ComponentActivity,
    private val rewardId: String?,
    private val adConfig: AdConfig,
    var adListener: RewardAdListener?,
    private val tag: String
) : LifecycleEventObserver {

    private val logTag = "激励视频广告"

    init {
        // Registered in init so that cleanup runs even if no ad ever loads; the activity's
        // lifecycle holds this observer until ON_DESTROY removes it.
        activity.lifecycle.addObserver(this)
    }

    /**
     * The latest ad from either load callback; showRewardVideoAd reads it, and it is released when
     * replaced or on ON_DESTROY.
     */
    private var mTTRewardVideoAd: TTRewardVideoAd? = null

    private val mRewardVideoListener = object : TTAdNative.RewardVideoAdListener {
        // A failure is reported through both onAdLoadError overloads, so a listener can get two
        // calls for one error.
        override fun onError(code: Int, message: String) {
            log("lib_csj_ad", "${logTag}加载错误 onError code = $code msg = $message")
            toast(logTag + " 加载错误 $code")
            adListener?.onAdLoadError(message)
            adListener?.onAdLoadError(AdErrorEnum.AD_ERROR, message)
        }

        override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
            log("lib_csj_ad", "${logTag}加载完成")
            toast(logTag + " 加载完成")
            // The ad this one replaces is released now; the last is released on ON_DESTROY.
            if (mTTRewardVideoAd !== ad) mTTRewardVideoAd?.mediationManager?.destroy()
            mTTRewardVideoAd = ad
            // The ad displays at once, on load or on a cache without a load. Callers have no
            // separate show step.
            showRewardVideoAd()
        }

        @Deprecated("Deprecated in Java")
        override fun onRewardVideoCached() {
        }

        override fun onRewardVideoCached(ad: TTRewardVideoAd) {
            log("lib_csj_ad", "${logTag}使用缓存加载完成")
            toast(logTag + " 使用缓存加载完成")
            // The loaded callback has already shown this ad.
            if (mTTRewardVideoAd === ad) return
            mTTRewardVideoAd = ad
            showRewardVideoAd()
        }
    }

    private val mRewardVideoAdInteractionListener =
        object : TTRewardVideoAd.RewardAdInteractionListener {
            override fun onAdShow() {
                log("lib_csj_ad", "${logTag}展示")
                adListener?.onAdShow()
            }

            override fun onAdVideoBarClick() {
                log("lib_csj_ad", "${logTag}点击")
                adListener?.onAdVideoBarClick()
            }

            override fun onAdClose() {
                log("lib_csj_ad", "${logTag}关闭")
                adListener?.onAdClose()
            }

            override fun onVideoComplete() {
                log("lib_csj_ad", "${logTag}完成")
                adListener?.onVideoComplete()
            }

            override fun onVideoError() {
                log("lib_csj_ad", "${logTag}视频错误")
                // A playback failure is reported through the no-argument load error callback;
                // there is no separate video error event.
                adListener?.onAdLoadError()
            }

            override fun onSkippedVideo() {
                log("lib_csj_ad", "${logTag}跳过")
                adListener?.onSkippedVideo()
            }

            override fun onRewardArrived(
                isRewardValid: Boolean,
                rewardType: Int,
                extraInfo: Bundle?
            ) {
                log("lib_csj_ad", "${logTag}奖励到达")
                // Only the extras Bundle is passed on, as a string and as an object; isRewardValid
                // and rewardType are dropped, and a null Bundle becomes the string "null".
                adListener?.onAdReward(extraInfo.toString(), extraInfo)
            }

            @Deprecated("Deprecated in Java")
            override fun onRewardVerify(
                isRewardValid: Boolean,
                rewardType: Int,
                rewardName: String,
                rewardAmount: Int,
                errorMsg: String
            ) {
            }
        }

    fun loadRewardAd(rewardInfo: CsjRewardInfo?) {
        // Checks the id given at construction; a reused manager keeps that id even if a later
        // caller passes a different one.
        if (rewardId.isNullOrEmpty()) {
            log("lib_csj_ad", "loadSplashAd: ${logTag}ID为空，不加载$logTag")
            toast(logTag + " ID为空")
            adListener?.onAdLoadError(logTag + "ID为空，不加载$logTag")
            adListener?.onAdLoadError(AdErrorEnum.AD_ERROR, logTag + "ID为空，不加载$logTag")
            return
        }
        val dm = activity.resources.displayMetrics
        val width = dm.widthPixels
        val height = dm.heightPixels
        // Example: on a 1080x2340 screen the image size is 1080x2340 pixels, and the express size
        // is those two values run through getPx2dp.
        val adSlot = AdSlot.Builder()
            .setCodeId(rewardId)
            .setOrientation(adConfig.rewardOrientation.num)
            .setImageAcceptedSize(width, height)
            .setExpressViewAcceptedSize(getPx2dp(width), getPx2dp(height))
            .apply {
                // A mediation slot is attached only when rewardInfo is non-null; each mediaExtra
                // entry is stored under its key's platformName.
                val mediationAdSlot = rewardInfo?.run {
                    val mbuilder = MediationAdSlot.Builder()
                        .setRewardName(rewardName)
                        .setRewardAmount(rewardAmount)
                    mediaExtra.forEach {
                        mbuilder.setExtraObject(it.key.platformName, it.value)
                    }
                    mbuilder.build()
                }
                if (mediationAdSlot != null) {
                    setMediationAdSlot(mediationAdSlot)
                }
            }.build()
        // A new TTAdNative is created for each load; the result arrives in mRewardVideoListener,
        // which shows the ad.
        TTAdSdk.getAdManager().createAdNative(activity)
            .loadRewardVideoAd(adSlot, mRewardVideoListener)
    }

    /**
     * 展示激励视频广告
     */
    private fun showRewardVideoAd() {
        // Does nothing when no ad is held; the interaction listener is set before display so that
        // playback events reach this manager.
        mTTRewardVideoAd?.run {
            setRewardAdInteractionListener(mRewardVideoAdInteractionListener)
            showRewardVideoAd(activity)
            mediationManager?.run {
                printShowInfo(this)
            }
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only ON_DESTROY is handled; removing the map entry lets the next load with this tag
        // build a fresh manager for the new activity.
        if (event == Lifecycle.Event.ON_DESTROY) {
            log("lib_csj_ad", "onStateChanged: ${logTag}ON_DESTROY")
            mTTRewardVideoAd?.mediationManager?.destroy()
            rewardManagerMap.remove(tag)
            activity.lifecycle.removeObserver(this)
        }
    }
}

/*
 * Gives Java and Kotlin callers one static entry point to the TTAdSdk mediation layer for setup,
 * preloading and loading of each ad format. Each load method passes its arguments on to an
 * Activity extension function in that format's own package. This object does no checks of its own
 * on the isUseInsideJudge, adSwitchStatus or isVip flags. Preloading takes two steps: the
 * preload*RequestInfo builders turn a non-empty id list into a request info, or return null. The
 * caller then gathers the non-null results into the list given to preloadAds.
 * handleGromoreServerVerify only logs server-side reward verification details taken from a Bundle.
 */
package com.lanrania.lib_ad

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout

import androidx.activity.ComponentActivity

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.mediation.IMediationPreloadRequestInfo
import com.bytedance.sdk.openadsdk.mediation.MediationPreloadRequestInfo
import com.lanrania.lib_ad.banner.loadBannerAd
import com.lanrania.lib_ad.flow.loadFlowAd
import com.lanrania.lib_ad.full.loadFullAd
import com.lanrania.lib_ad.interstitial.loadInterstitialAd
import com.lanrania.lib_ad.reward.loadRewardAd
import com.lanrania.lib_ad.splash.loadSplashAd
import com.lanrania.lib_base_ad.AdConfig
import com.lanrania.lib_base_ad.CsjRewardInfo
import com.lanrania.lib_base_ad.IAdListener
import com.lanrania.lib_base_ad.RewardAdListener
import com.lanrania.lib_base_ad.SplashAdListener

import kotlin.jvm.JvmStatic

object AdShowUtils {

    /**
     * 1、广告初始化
     * adConfig 广告sdk初始化参数配置
     * initSdkState 广告初始化状态
     */
    @JvmStatic
    fun initCsjSdk(
        application: Application,
        isDebug: Boolean,
        testToast: Boolean,
        adConfig: AdConfig,
        initSdkState: ((Boolean) -> Unit)? = null
    ) {
        // The argument order changes here: the Application extension takes adConfig before isDebug
        // and testToast.
        application.initCsjSdk(adConfig, isDebug, testToast, initSdkState)
    }

    /**
     * 2、提前预加载接口
     * 并行数取请求列表的大小，请求间隔固定为2秒
     * MediationPreloadRequestInfo配置参考csj文档
     */
    @JvmStatic
    fun preloadAds(
        activity: Activity,
        parallelNum: Int = 2,
        requestIntervalS: Int = 2,
        requestInfoList: List<IMediationPreloadRequestInfo>
    ) {
        // An empty list returns before the mediation manager is fetched, so no preload call is
        // made with nothing to load.
        if (requestInfoList.isEmpty()) return
        // The parallel count comes from the list size, so three request infos give a parallel
        // count of 3.
        TTAdSdk.getMediationManager()
            .preload(activity, requestInfoList, requestInfoList.size, 2)
    }

    /**
     * 预加载广告 配置
     */
    private fun preloadRequestInfo(
        adType: Int,
        adIds: List<String>
    ): IMediationPreloadRequestInfo {
        // Every preload request uses an AdSlot built with no settings, so only the ad type and the
        // id list differ between formats.
        return MediationPreloadRequestInfo(
            adType,
            AdSlot.Builder().build(),
            adIds
        )
    }

    /**
     * Returns null for an empty list, so the caller can drop formats with no ids before building
     * the non-null list that preloadAds takes.
     */
    @JvmStatic
    fun preloadInterstitialAdsRequestInfo(
        interstitialAdIds: List<String> = emptyList()
    ): IMediationPreloadRequestInfo? {
        if (interstitialAdIds.isNotEmpty()) {
            //插屏预加载
            return preloadRequestInfo(AdSlot.TYPE_INTERACTION, interstitialAdIds)
        }
        return null
    }


    /**
     * Same null-for-empty rule as the interstitial builder, using the reward video slot type.
     */
    @JvmStatic
    fun preloadRewardAdIdsRequestInfo(
        rewardAdIds: List<String> = emptyList()
    ): IMediationPreloadRequestInfo? {
        if (rewardAdIds.isNotEmpty()) {
            //激励预加载
            return preloadRequestInfo(AdSlot.TYPE_REWARD_VIDEO, rewardAdIds)
        }
        return null
    }

    /**
     * Same null-for-empty rule; the type is the raw value 5, handed straight to
     * MediationPreloadRequestInfo.
     */
    @JvmStatic
    fun preloadFeedAdIdsRequestInfo(
        feedAdIds: List<String> = emptyList()
    ): IMediationPreloadRequestInfo? {
        if (feedAdIds.isNotEmpty()) {
            //信息预加载
            return preloadRequestInfo(5, feedAdIds)
        }
        return null
    }

    /**
     * Same null-for-empty rule, using the banner slot type.
     */
    @JvmStatic
    fun preloadBannerAdIdsRequestInfo(
        bannerAdIds: List<String> = emptyList()
    ): IMediationPreloadRequestInfo? {
        if (bannerAdIds.isNotEmpty()) {
            //banner预加载
            return preloadRequestInfo(AdSlot.TYPE_BANNER, bannerAdIds)
        }
        return null
    }

    /**
     * Same null-for-empty rule; the type is the raw value 8, handed straight to
     * MediationPreloadRequestInfo.
     */
    @JvmStatic
    fun preloadFullAdIdsRequestInfo(
        fullAdIds: List<String> = emptyList()
    ): IMediationPreloadRequestInfo? {
        if (fullAdIds.isNotEmpty()) {
            //全屏预加载
            return preloadRequestInfo(8, fullAdIds)
        }
        return null
    }

    /**
     * 3、加载开屏广告接口
     * adContainer 开屏广告容器
     */
    @JvmStatic
    fun loadSplashAd(
        activity: ComponentActivity,
        adContainer: FrameLayout,
        splashAdId: String?,
        splashAdListener: SplashAdListener?
    ) {
        // A null splashAdId or listener is passed on unchanged to the splash package's extension.
        activity.loadSplashAd(adContainer, splashAdId, splashAdListener)
    }

    /**
     * 4、加载banner接口
     * bannerContainer banner广告容器
     */
    @JvmStatic
    fun loadBannerAd(
        isUseInsideJudge: Boolean,
        adSwitchStatus: Boolean,
        isVip: Boolean,
        activity: ComponentActivity,
        bannerContainer: FrameLayout,
        bannerAdId: String?,
        bannerTag: String?,
        adListener: IAdListener?
    ) {
        // The parameter order changes: the extension takes the ad id before the container and the
        // tag after it.
        activity.loadBannerAd(
            isUseInsideJudge,
            adSwitchStatus,
            isVip,
            bannerAdId,
            bannerContainer,
            bannerTag,
            adListener
        )
    }

    /**
     * 5、加载信息流广告接口
     * adContainer 信息流广告容器
     */
    @JvmStatic
    fun loadInformationFlowAd(
        isUseInsideJudge: Boolean,
        adSwitchStatus: Boolean,
        isVip: Boolean,
        activity: ComponentActivity,
        informationTag: String?,
        informationAdId: String?,
        adContainer: FrameLayout,
        listener: IAdListener?
    ) {
        // informationTag and informationAdId arrive in the reverse order of the extension's
        // parameters, which take the id first and the tag after the container.
        activity.loadFlowAd(
            isUseInsideJudge,
            adSwitchStatus,
            isVip,
            informationAdId,
            adContainer,
            informationTag,
            listener
        )
    }

    /**
     * 6、加载全屏广告接口
     * tag 广告标识，用于区分场景
     */
    @JvmStatic
    fun loadFullScreenVideoAd(
        isUseInsideJudge: Boolean,
        adSwitchStatus: Boolean,
        isVip: Boolean,
        activity: ComponentActivity,
        fullAdId: String?,
        tag: String?,
        listener: IAdListener?
    ) {
        // Only the activity moves from argument to receiver; every other argument keeps its order.
        activity.loadFullAd(isUseInsideJudge, adSwitchStatus, isVip, fullAdId, tag, listener)
    }

    /**
     * 7、加载激励视频广告接口
     * rewardAdId 广告ID，请取广告平台生成的
     */
    @JvmStatic
    fun loadRewardVideoAd(
        isUseInsideJudge: Boolean,
        adSwitchStatus: Boolean,
        isVip: Boolean,
        activity: ComponentActivity,
        rewardAdId: String?,
        tag: String?,
        csjRewardInfo: CsjRewardInfo?,
        listener: RewardAdListener?
    ) {
        // This overload leaves out ignoreIntervalTime, so loadRewardAd applies whatever it uses
        // when that argument is omitted.
        activity.loadRewardAd(
            isUseInsideJudge,
            adSwitchStatus,
            isVip,
            rewardAdId,
            tag,
            csjRewardInfo,
            listener
        )
    }

    /**
     * 7、加载激励视频广告接口
     * rewardAdId 广告ID，请取广告平台生成的
     *
     * ignoreIntervalTime 是否忽略间隔时间 默认false
     */
    @JvmStatic
    fun loadRewardVideoAd(
        isUseInsideJudge: Boolean,
        adSwitchStatus: Boolean,
        isVip: Boolean,
        activity: ComponentActivity,
        rewardAdId: String?,
        tag: String?,
        csjRewardInfo: CsjRewardInfo?,
        listener: RewardAdListener?,
        ignoreIntervalTime: Boolean = false
    ) {
        // Same forwarding as the overload above, with ignoreIntervalTime passed through as given.
        activity.loadRewardAd(
            isUseInsideJudge,
            adSwitchStatus,
            isVip,
            rewardAdId,
            tag,
            csjRewardInfo,
            listener,
            ignoreIntervalTime
        )
    }

    /**
     * 9、加载插屏广告接口
     * interactionId 广告ID
     */
    @JvmStatic
    fun loadInteractionAd(
        isUseInsideJudge: Boolean,
        adSwitchStatus: Boolean,
        isVip: Boolean,
        activity: ComponentActivity,
        interactionId: String?,
        tag: String?,
        listener: IAdListener?
    ) {
        // The extension takes the interstitial id in the same position as interactionId here.
        activity.loadInterstitialAd(
            isUseInsideJudge,
            adSwitchStatus,
            isVip,
            interactionId,
            tag,
            listener
        )
    }

    /**
     * Only logs. When the isGroMoreServerSideVerify flag is false or missing, nothing happens, and
     * isRewardValid and rewardType are never read. Missing keys read as 0 from getInt and null
     * from getString, so an incomplete Bundle still produces log lines.
     */
    fun handleGromoreServerVerify(
        isRewardValid: Boolean,
        rewardType: Int,
        extraInfo: Bundle
    ) {
        //gromore相关信息
        if (extraInfo.getBoolean("isGroMoreServerSideVerify")) {
            //开发者服务器回传的reason，开发者不传时为空
            Log.d("Demo", "onRewardArrived，开发者服务器回传的reason，开发者不传时为空, " +
                    "reason: " + extraInfo.getInt("reason"))
            //gromore服务端验证异常时的错误信息，未发生异常时为0或20000
            Log.d("Demo", "onRewardArrived, gromore服务端验证异常时的错误信息，未发生异常时为0或20000：" +
                    "errorCode:"
                    + extraInfo.getInt("errorCode") + ", errMsg: " + extraInfo.getString("errorMsg"))
            //开发者通过AdSlot传入的extra信息，会透传给媒体的服务器。开发者不传时为空
            Log.d("Demo", "rewardItem, 开发者通过AdSlot传入的extra信息，会透传给媒体的服务器。" +
                    "开发者不传时为空，extra:"
                    + extraInfo.getString("gromoreExtra"))
            //gromore服务端验证产生的transId，一次广告播放会产生的唯一的transid
            Log.d("Demo", "rewardItem, gromore服务端验证产生的transId，一次广告播放会产生的" +
                    "唯一的transid: " + extraInfo.getString("transId"))
        }
    }
}

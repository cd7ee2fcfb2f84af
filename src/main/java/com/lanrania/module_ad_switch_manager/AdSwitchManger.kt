/*
 * A singleton that routes splash, interstitial, information-flow, banner, reward-video and
 * full-screen-video requests to AdShowUtils, using an AdConfig and ad type that an init call
 * stores first. initAdSdkV3 or initAdSdkV4Ad must run before any loader, because every loader
 * checks adConfig for null and, on null, reports failure through its listener and stops. For each
 * ad kind, short overloads fill in defaults: false flags, ids read from adConfig, and sizes taken
 * from the screen width. They all funnel into one full overload that checks the config and
 * switches on adType. In that switch, 0 and 1 go to AdShowUtils and other values report a load
 * error. For splash loads with a SplashAdLoadCallback, the caller's listener is wrapped so that
 * its callbacks become show, close and fail events.
 */
package com.lanrania.module_ad_switch_manager

import android.app.Activity
import android.app.Application
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.lanrania.lib_ad.AdShowUtils
import com.lanrania.lib_base_ad.AdConfig
import com.lanrania.lib_base_ad.AdErrorEnum
import com.lanrania.lib_base_ad.IAdListener
import com.lanrania.lib_base_ad.IncentiveMode
import com.lanrania.lib_base_ad.RewardAdListener
import com.lanrania.lib_base_ad.SplashAdListener

/**
 * All fields are process-wide state. Whatever the last init call stored stays in effect for every
 * later loader call until another init runs.
 */
object AdSwitchManger {
    /**
     * Only initAdSdk sets this; it stays null until an init call runs, and that null is the
     * condition every loader tests. The information-flow and banner loaders also write their sizes
     * into it, so it holds the sizes from the most recent such call.
     */
    var adConfig: AdConfig? = null
        private set
    /**
     * Read only inside initAdSdk, where it is passed unchanged to AdShowUtils.initCsjSdk, so
     * changing it after init has no effect in this file.
     */
    @JvmField
    var testToast = false

    /**
     * 当前广告平台，取值见[AdType]
     * 0、1 均走 AdShowUtils 的实现
     */
    @AdType
    private var adType: Int = -1


    /**
     * 初始化方式："v3" 或 "v4"
     */
    private var mode: String = ""
    /**
     * When false, initAdSdk refuses any init with isDebug true and reports false. When true,
     * isDebug passes through to the SDK as given.
     */
    @JvmField
    var debugTest = true//此标志 需为true 才能进行Debug调试

    @JvmField
    var incentiveMode =
        IncentiveMode()
    /**
     * Forwards to the caller's listener but reinterprets two callbacks: the first
     * pauseLoadingProgress counts as the ad being shown, and jumpToMain becomes either a close or
     * a load failure. A new wrapper is built per load call, so the flags below start fresh for
     * every splash request.
     */
    private class SplashAdListenerWrapper(
        private val baseListener: SplashAdListener,
        private val loadCallback: SplashAdLoadCallback
    ) : SplashAdListener {

        // Set on the first pauseLoadingProgress; later pauses don't fire onAdShow again.
        private var hasShown = false  // 是否广告已经成功展示
        // Guards onAdClose so it fires at most once per wrapper.
        private var hasClosed = false // 是否已执行过 onAdClose

        // Trace for pause, jump, jump: onAdShow, then onAdClose, and only the second jump reaches
        // baseListener.jumpToMain. A jump with no prior pause gives onAdLoadFail and the base
        // listener is not told. So on the first jumpToMain the base listener's jumpToMain is never
        // called.
        override fun jumpToMain() {
            // 展示后用户触发关闭，优先走 onAdClose
            if (hasShown && !hasClosed) {
                hasClosed = true
                loadCallback.onAdClose()
                return
            }

            // 如果没展示过广告直接跳转 → 说明加载失败或未展示
            if (!hasShown) {
                loadCallback.onAdLoadFail()
                return
            }

            // 否则走原逻辑
            baseListener.jumpToMain()
        }

        override fun cancelLoadingProgress() {
            baseListener.cancelLoadingProgress()
        }

        // The show event is raised before the base listener is told to pause, so
        // loadCallback.onAdShow runs first.
        override fun pauseLoadingProgress() {
            if (!hasShown) {
                hasShown = true
                loadCallback.onAdShow()
            }
            baseListener.pauseLoadingProgress()
        }

        override fun resumeLoadingProgress() {
            baseListener.resumeLoadingProgress()
        }
    }


    @JvmStatic
    fun showSplashEye(activity: Activity) {
    }


    /**
     * mode = "v3"
     */
    @JvmStatic
    fun initAdSdkV3(context : Application,
                    isDebug:Boolean,
                    @AdType adType : Int,
                    adConfig: AdConfig,
                    initSdkState : ((isSuccess : Boolean) -> Unit)? = null){
        // Both entry points run the same initAdSdk. They differ only in the value left in mode.
        mode = "v3"
        initAdSdk(context,adConfig,adType,isDebug, initSdkState)
    }
    /**
     * mode = "v4"
     */
    @JvmStatic
    fun initAdSdkV4Ad(context : Application,
                    isDebug:Boolean,
                    @AdType adType : Int,
                    adConfig: AdConfig,
                    initSdkState : ((isSuccess : Boolean) -> Unit)? = null){
        mode = "v4"
        initAdSdk(context,adConfig,adType,isDebug, initSdkState)
    }

    /**
     * debug 模式下仅当 debugTest 为 true 时才初始化，否则直接回调失败
     */
    private fun initAdSdk(
        context : Application,
        adConfig: AdConfig,
        @AdType adType : Int,
        isDebug:Boolean,
        initSdkState : ((isSuccess : Boolean) -> Unit)?
    ) {
        // Config and type are stored before the debug check below. So even an init that reports
        // false leaves adConfig non-null, and later loaders pass their null check.
        this.adConfig = adConfig
        AdSwitchManger.adType = adType
        // When debugTest is false and isDebug is true, the check below returns before mDebug is
        // used. So whenever the SDK is reached, mDebug equals isDebug: true with true gives true,
        // and false with false gives false.
        val mDebug = if(this.debugTest){
            isDebug
        }else{
            false
        }
        if (isDebug&&!this.debugTest){
            //初始化成功为false
            initSdkState?.invoke(false)
            return
        }
        // Types 0 and 1 make the identical initCsjSdk call. Any other value reports false without
        // touching the SDK, but adType is already stored, so later loaders take their mismatch
        // branch.
        when(adType){
            0 -> {
                AdShowUtils.initCsjSdk(context,mDebug,testToast,adConfig,initSdkState)
            }
            1->{
                AdShowUtils.initCsjSdk(context,mDebug,testToast,adConfig,initSdkState)
            }
            else -> {
                //初始化成功为false
                initSdkState?.invoke(false)
                return
            }
        }
    }

    @JvmStatic
    fun loadSplashAd(activity: ComponentActivity,mSplashContainer: FrameLayout, listener: SplashAdListener){
        // This overload reports a missing config only through jumpToMain, and the !! below relies
        // on this null check.
        if(adConfig==null){
            LogUtils.e("加载开屏广告失败:adConfig未初始化")
            listener.jumpToMain()
            return
        }
        loadSplashAd(activity,mSplashContainer,adConfig!!.splashId,listener)
    }
    /**
     * 加载开屏广告
     */
    @JvmStatic
    fun loadSplashAd(activity: ComponentActivity,mSplashContainer: FrameLayout, splashId : String, listener: SplashAdListener){
        // A null callback means the listener is used as is, with no wrapper.
        loadSplashAd(activity,mSplashContainer,splashId,listener,null)
    }

    @JvmStatic
    fun loadSplashAd(activity: ComponentActivity, mSplashContainer: FrameLayout, splashId: String, listener: SplashAdListener, loadCallback: SplashAdLoadCallback?){
        // On a missing config the original listener gets jumpToMain directly, not through a
        // wrapper, and the callback is then told of the failure.
        if(adConfig==null){
            LogUtils.e("加载开屏广告失败:adConfig未初始化")
            listener.jumpToMain()
            loadCallback?.onAdLoadFail()
            return
        }

        // The wrapper is created only when a callback exists, so callers without one get unchanged
        // listener behaviour.
        val splashListener =
            if (loadCallback != null) SplashAdListenerWrapper(listener, loadCallback) else listener
        when(adType){
            0,1->{
                AdShowUtils.loadSplashAd(activity,mSplashContainer,splashId,splashListener)
            }
            else -> {
                // Here the raw listener, not the wrapper, is sent jumpToMain, followed by
                // onAdLoadFail on the callback.
                listener.jumpToMain()
                loadCallback?.onAdLoadFail()

                LogUtils.e("加载开屏广告失败: 广告平台不匹配"+adType +"  请核对AdType")
                return
            }
        }
    }

    /**
     * 加载插屏广告
     * @param activity ComponentActivity
     * @param tag 插屏广告标签
     */
    @JvmStatic
    fun loadInteractionAd(activity: ComponentActivity,tag: String) {
       // This form passes no listener, so a failure is only logged.
       loadInteractionAd(false,false,false,activity, tag)
    }
    /**
     * 加载插屏广告
     * @param activity ComponentActivity
     * @param tag 插屏广告标签
     */
    @JvmStatic
    fun loadInteractionAd(activity: ComponentActivity,tag: String?,adListener: IAdListener?) {
        // The id comes from adConfig with ?., so it is null before init. In that case the full
        // overload fails on its own null check before the id is used.
        loadInteractionAd(false,false,false,adConfig?.interactionId,activity,tag,adListener)
    }
    @JvmStatic
    fun loadInteractionAd(isUseInsideJudge : Boolean, adSwitchStatus :Boolean, isVip :  Boolean,activity: ComponentActivity,tag: String?) {
        loadInteractionAd(isUseInsideJudge,adSwitchStatus,isVip,adConfig?.interactionId,activity,tag,null)
    }

    @JvmStatic
    fun loadInteractionAd(isUseInsideJudge : Boolean, adSwitchStatus :Boolean, isVip :  Boolean,activity: ComponentActivity,tag: String?,adListener: IAdListener?) {
        loadInteractionAd(isUseInsideJudge,adSwitchStatus,isVip,adConfig?.interactionId,activity,tag,adListener)
    }

    @JvmStatic
    fun loadInteractionAd(isUseInsideJudge : Boolean, adSwitchStatus :Boolean, isVip :  Boolean,interactionId : String?,activity: ComponentActivity,tag: String?,adListener: IAdListener?) {
        // Failures call both onAdLoadError forms, so a listener handling both sees two callbacks
        // per failure. Every loader below follows the same pattern.
        if (adConfig==null) {
            LogUtils.e("加载插屏广告 失败:adConfig未初始化")
            adListener?.onAdLoadError()
            adListener?.onAdLoadError(AdErrorEnum.AD_ERROR)
            return
        }
        when(adType){
            0,1->{
                // AdShowUtils takes activity before interactionId, which is not this method's
                // parameter order.
                AdShowUtils.loadInteractionAd(isUseInsideJudge,adSwitchStatus,isVip,activity,interactionId,tag,adListener)
            }
            else -> {
                LogUtils.e("加载插屏广告失败: 广告平台不匹配"+adType +"  请核对AdType")
                adListener?.onAdLoadError()
                adListener?.onAdLoadError(AdErrorEnum.AD_ERROR)
                return
            }
        }
    }

    @JvmStatic
    fun loadInformationFlowAd(activity: ComponentActivity, informationTag: String?, mExpressContainer: FrameLayout){
        // The default width is the screen width converted from px to dp, and the height is 0. For
        // example, 1080 px at density 3 gives 360 dp. px2dp returns an Int, so the width is whole
        // dp.
        loadInformationFlowAd(false,false,false,activity,informationTag,mExpressContainer,adConfig?.informationFlowId,
            SizeUtils.px2dp(activity.resources.displayMetrics.widthPixels.toFloat()).toFloat(),
            0.toFloat(),
            null)
    }

    /**
     *
     * @param activity ComponentActivity
     * @param mExpressContainer FrameLayout 由外部传递的容器
     * @param informationTag 信息流广告标签
     */
    @JvmStatic
    fun loadInformationFlowAd(activity: ComponentActivity, informationTag: String?, mExpressContainer: FrameLayout,adStatusListener : IAdListener?){
        loadInformationFlowAd(false,false,false,activity,informationTag,mExpressContainer,adConfig?.informationFlowId,
            SizeUtils.px2dp(activity.resources.displayMetrics.widthPixels.toFloat()).toFloat(),
            0.toFloat(),
            adStatusListener)
    }
    /**
     *
     * @param activity ComponentActivity
     * @param mExpressContainer FrameLayout 由外部传递的容器
     * @param informationTag 信息流广告标签
     */
    @JvmStatic
    fun loadInformationFlowAd(activity: ComponentActivity, informationTag: String?, mExpressContainer: FrameLayout,widthDp : Float,heightDp : Float,adStatusListener : IAdListener?){
        loadInformationFlowAd(false,false,false,activity,informationTag,mExpressContainer,adConfig?.informationFlowId,
            widthDp,
            heightDp,
            adStatusListener)
    }

    @JvmStatic
    fun loadInformationFlowAd(isUseInsideJudge : Boolean, adSwitchStatus :Boolean, isVip :  Boolean,activity: ComponentActivity, informationTag: String?, mExpressContainer: FrameLayout){
        loadInformationFlowAd(isUseInsideJudge,adSwitchStatus,isVip,activity,informationTag,mExpressContainer,adConfig?.informationFlowId,
            SizeUtils.px2dp(activity.resources.displayMetrics.widthPixels.toFloat()).toFloat(),
            0.toFloat(),
            null)
    }
    /**
     *
     * @param activity ComponentActivity
     * @param mExpressContainer FrameLayout 由外部传递的容器
     * @param informationTag 信息流广告标签
     */
    @JvmStatic
    fun loadInformationFlowAd(isUseInsideJudge : Boolean, adSwitchStatus :Boolean, isVip :  Boolean,activity: ComponentActivity, informationTag: String?, mExpressContainer: FrameLayout,adStatusListener : IAdListener?){
        loadInformationFlowAd(isUseInsideJudge,adSwitchStatus,isVip,activity,informationTag,mExpressContainer,adConfig?.informationFlowId,
            SizeUtils.px2dp(activity.resources.displayMetrics.widthPixels.toFloat()).toFloat(),
            0.toFloat(),
            adStatusListener)
    }

    /**
     *
     * @param activity ComponentActivity
     * @param mExpressContainer FrameLayout 由外部传递的容器
     * @param informationTag 信息流广告标签
     */
    @JvmStatic
    fun loadInformationFlowAd(isUseInsideJudge : Boolean, adSwitchStatus :Boolean, isVip :  Boolean,activity: ComponentActivity, informationTag: String?, mExpressContainer: FrameLayout,informationFlowId:String?,adStatusListener : IAdListener?){
        loadInformationFlowAd(isUseInsideJudge,adSwitchStatus,isVip,activity,informationTag,mExpressContainer,informationFlowId,
            SizeUtils.px2dp(activity.resources.displayMetrics.widthPixels.toFloat()).toFloat(),
            0.toFloat(),
            adStatusListener)
    }
    /**
     *
     * @param activity ComponentActivity
     * @param mExpressContainer FrameLayout 由外部传递的容器
     * @param informationTag 信息流广告标签
     * @param adStatusListener  广告加载回调，以下情况会回调 [com.lanrania.lib_base_ad.AdErrorEnum]
     * 包含 (1.广告配置异常 ，2.广告平台不匹配 )
     */
    @JvmStatic
    fun loadInformationFlowAd(isUseInsideJudge : Boolean, adSwitchStatus :Boolean, isVip :  Boolean,activity: ComponentActivity, informationTag: String?, mExpressContainer: FrameLayout,informationFlowId:String?,widthDp :Float,heightDp:Float ,adStatusListener : IAdListener?){
        if (adConfig==null) {
            LogUtils.e("加载信息流广告 失败:adConfig未初始化")
            adStatusListener?.onAdLoadError()
            adStatusListener?.onAdLoadError(AdErrorEnum.AD_ERROR)
            return
        }
        // Sizes are truncated to Int, so 359.7 becomes 359. They are not passed to AdShowUtils as
        // arguments; they are stored on the shared adConfig, replacing whatever the previous call
        // set.
        adConfig!!.flowAdDpWidth = widthDp.toInt()
        adConfig!!.flowAdDpHeight = heightDp.toInt()
        when(adType){
            0,1->{
                // AdShowUtils takes the tag, then the id, then the container, which differs from
                // this method's order.
                AdShowUtils.loadInformationFlowAd(isUseInsideJudge,adSwitchStatus,isVip,activity,informationTag,informationFlowId,mExpressContainer,adStatusListener)
            }
            else -> {
                LogUtils.e("加载信息流广告失败: 广告平台不匹配"+adType +"  请核对AdType")
                adStatusListener?.onAdLoadError()
                adStatusListener?.onAdLoadError(AdErrorEnum.AD_ERROR)
                return
            }
        }
    }


    @JvmStatic
    fun loadBannerAd(activity: ComponentActivity, bannerTag: String?, bannerContainer: FrameLayout){
        // The height is the width times 75/300, a 4:1 banner, computed in px before conversion.
        // For example, 1080 px at density 3 gives 360 × 90 dp.
        loadBannerAd(false,false,false,activity,bannerTag,bannerContainer,adConfig?.bannerId,
            SizeUtils.px2dp(activity.resources.displayMetrics.widthPixels.toFloat()).toFloat(),
            SizeUtils.px2dp((activity.resources.displayMetrics.widthPixels*75/300f).toFloat()).toFloat()
        ,
        null)
    }

    /**
     * banner 广告
     * @param activity ComponentActivity
     * @param bannerContainer FrameLayout
     * @param bannerTag Banner广告标签
     */
    @JvmStatic
    fun loadBannerAd(activity: ComponentActivity, bannerTag: String?, bannerContainer: FrameLayout,widthDp : Float,heightDp : Float){
        // The caller's sizes are used as given, and with no listener a failure is only logged.
        loadBannerAd(false,false,false,activity,bannerTag,bannerContainer,adConfig?.bannerId,widthDp,heightDp,
            null)
    }
    @JvmStatic
    fun loadBannerAd(isUseInsideJudge : Boolean, adSwitchStatus :Boolean, isVip :  Boolean,activity: ComponentActivity, bannerTag: String?, bannerContainer: FrameLayout){
        loadBannerAd(isUseInsideJudge,adSwitchStatus,isVip,activity,bannerTag,bannerContainer,adConfig?.bannerId,
            SizeUtils.px2dp(activity.resources.displayMetrics.widthPixels.toFloat()).toFloat(),
            SizeUtils.px2dp((activity.resources.displayMetrics.widthPixels*75/300f).toFloat()).toFloat()
            ,
            null)
    }
    /**
     * banner 广告
     * @param activity ComponentActivity
     * @param bannerContainer FrameLayout
     * @param bannerTag Banner广告标签
     */
    @JvmStatic
    fun loadBannerAd(isUseInsideJudge : Boolean, adSwitchStatus :Boolean, isVip :  Boolean,activity: ComponentActivity, bannerTag: String?, bannerContainer: FrameLayout,bannerId:String?,widthDp : Float,heightDp : Float,adListener: IAdListener?){
        if (adConfig==null) {
            LogUtils.e("加载Banner广告 失败:adConfig未初始化")
            adListener?.onAdLoadError()
            adListener?.onAdLoadError(AdErrorEnum.AD_ERROR)
            return
        }
        // As with information-flow ads, the sizes are truncated and written into the shared
        // adConfig rather than passed along.
        adConfig!!.bannerDpWidth = widthDp.toInt()
        adConfig!!.bannerDpHeight = heightDp.toInt()
        when(adType){
            0,1->{
                // AdShowUtils takes the container, then the id, then the tag.
                AdShowUtils.loadBannerAd(isUseInsideJudge,adSwitchStatus,isVip,activity,bannerContainer,bannerId,bannerTag,adListener)
            }
            else -> {
                adListener?.onAdLoadError()
                adListener?.onAdLoadError(AdErrorEnum.AD_ERROR)
                LogUtils.e("加载banner广告失败: 广告平台不匹配"+adType +"  请核对AdType")
                return
            }
        }
    }

    @JvmStatic
    fun loadRewardVideoAd(activity: ComponentActivity, adListener: RewardAdListener?){
        // All three flags default to false and the id comes from adConfig, which is null before
        // init.
        loadRewardVideoAd(false,false,false,activity,adConfig?.rewardVideoId,adListener)
    }
    /**
     * 加载激励视频广告
     */
    @JvmStatic
    fun loadRewardVideoAd(isUseInsideJudge : Boolean, adSwitchStatus :Boolean, isVip :  Boolean,activity: ComponentActivity, adListener: RewardAdListener?){
        loadRewardVideoAd(isUseInsideJudge,adSwitchStatus,isVip,activity,adConfig?.rewardVideoId,adListener)
    }
    @JvmStatic
    fun loadRewardVideoAd(isUseInsideJudge : Boolean, adSwitchStatus :Boolean, isVip :  Boolean,activity: ComponentActivity, rewardId: String?, adListener: RewardAdListener?){
        // This path uses no tag and leaves ignoreIntervalTime false.
        loadRewardVideoAd(isUseInsideJudge,adSwitchStatus,isVip,activity,rewardId,null,adListener,false)
    }

    @JvmStatic
    fun loadRewardVideoAd(isUseInsideJudge : Boolean, adSwitchStatus :Boolean, isVip :  Boolean,activity: ComponentActivity,rewardId: String?,tag : String?, adListener: RewardAdListener?,ignoreIntervalTime : Boolean){
        if (adConfig == null) {
            LogUtils.e("加载激励视频广告 失败:adConfig未初始化")
            adListener?.onAdLoadError()
            adListener?.onAdLoadError(AdErrorEnum.AD_ERROR)
            return
        }

        when(adType){
            0,1 ->{
                // A null is passed between the tag and the listener, and this overload offers no
                // way to set it.
                AdShowUtils.loadRewardVideoAd(isUseInsideJudge,adSwitchStatus,isVip,activity,rewardId,tag,null,adListener,ignoreIntervalTime)
               return
            }
            else -> {
                adListener?.onAdLoadError()
                adListener?.onAdLoadError(AdErrorEnum.AD_ERROR)
                LogUtils.e("加载激励视频广告失败: 广告平台不匹配"+adType +"  请核对AdType")
                return
            }
        }
    }

    /**
     * 加载全屏视频广告。
     *
     * @param activity
     */
    @JvmStatic
    fun loadFullScreenVideoAd(activity: ComponentActivity, onVideoAdListener: IAdListener?) {
        // All flags default to false, and the id comes from adConfig.fullScreenVideoId.
        loadFullScreenVideoAd(false,false,false,activity,adConfig?.fullScreenVideoId,onVideoAdListener)
    }
    /**
     * 加载全屏视频广告。
     *
     * @param activity
     */
    @JvmStatic
    fun loadFullScreenVideoAd(isUseInsideJudge : Boolean, adSwitchStatus :Boolean, isVip :  Boolean,activity: ComponentActivity, onVideoAdListener: IAdListener?) {
        loadFullScreenVideoAd(isUseInsideJudge,adSwitchStatus,isVip,activity,adConfig?.fullScreenVideoId,onVideoAdListener)
    }

    @JvmStatic
    fun loadFullScreenVideoAd(isUseInsideJudge : Boolean, adSwitchStatus :Boolean, isVip :  Boolean,activity: ComponentActivity,fullVideoId : String?, adListener: IAdListener?) {
        if(adConfig==null){
            LogUtils.e("加载全屏视频广告 失败:adConfig未初始化")
            adListener?.onAdLoadError()
            adListener?.onAdLoadError(AdErrorEnum.AD_ERROR)
            return
        }
        when(adType){
            // The tag is always the fixed literal "full_video_csj", because no overload lets
            // callers supply one.
            0,1-> { AdShowUtils.loadFullScreenVideoAd(isUseInsideJudge,adSwitchStatus,isVip,activity, fullVideoId,"full_video_csj", adListener)
            }
            // Type 2 has no loader here, so the listener is told at once.
            2-> {
                adListener?.onAdLoadError()
                adListener?.onAdLoadError(AdErrorEnum.AD_ERROR)
            }
            else -> {
                // Unlike the type-2 branch, this branch also logs the mismatched value.
                adListener?.onAdLoadError()
                adListener?.onAdLoadError(AdErrorEnum.AD_ERROR)
                LogUtils.e("加载全屏视频广告失败: 广告平台不匹配"+adType +"  请核对AdType")
                return
            }
        }
    }

}

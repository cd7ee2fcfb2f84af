/*
 * Gates each ad type on a remote per-space switch and a minimum interval stored in MMKV, and runs
 * a splash flow that can show a second splash ad after the first. Splash loading goes from
 * loadSplashAd to the first request and then the second. The first request's callbacks set
 * checkSecondSplash and call the second step. isStartLoad, isLoading, checkSecondSplash and
 * firstIndex are shared object-level state that resetAdFlag clears, and loadHotSplashAd calls it
 * before each hot start. getSplashAdId maps the comma-separated splashId list, cold or hot start
 * and an index to one ad-unit ID, and the other loaders skip VIP users and call AdSwitchManger
 * only when checkShowAd passes.
 */
package com.lanrania.module_ad_switch_manager

import android.widget.FrameLayout

import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentActivity

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.lanrania.lib_base.SwitchConfigUtils
import com.lanrania.lib_base.mmkv.MMKVUtils
import com.lanrania.lib_base_ad.IAdListener
import com.lanrania.lib_base_ad.SplashAdListener
import com.lanrania.module_ad_switch_manager.control.AdControlManager
import com.lanrania.module_ad_switch_manager.control.GmAdManager
import com.lanrania.module_ad_switch_manager.control.utils.UserDeviceUtils
import com.lanrania.module_ad_switch_manager.utils.IncentiveAdUtil

import java.util.Calendar
import java.util.Random

object AdShowHelper
{
    // checkShowAd matches these values against space_name in the remote ad_space list. OPEN_SCREEN
    // is the only public one.
    const val OPEN_SCREEN = "open_screen"//开屏
    private const val INFORMATION = "information"// 信息流广告
    private const val BANNER = "banner"// 横幅广告
    private const val NEW_INSERT_FULL_SCREEN = "new_insert_full_screen"// 插屏广告
    private const val NEW_INSERT_HALF_SCREEN = "new_insert_half_screen"// 插屏半屏广告
    private const val INCENTIVE_VIDEO = "incentive_video"// 激励视频

    // Set once the first splash request starts and cleared only by resetAdFlag, so repeat calls to
    // startFirstLoadAndShowSplashV2 in one launch do nothing.
    private var isStartLoad = false // 是否已开始第一次开屏加载
    // Read through isLoadEnd. It is cleared on the paths that end the splash flow, including the
    // wrapped jumpToMain.
    internal var isLoading = false // 是否加载开屏中
    // Set by the first request's success or failure callback and set back to false when the second
    // request starts, so at most one second request follows each first one.
    internal var checkSecondSplash = false // 是否需要进行多开屏广告的第二次广告申请
    // Always 0 or 1, from Random().nextInt(2). The second request uses the other value.
    private var firstIndex = 0 // 多开策略记录第一次的数组索引

    /**
     * 展示开屏广告
     */
    @JvmStatic
    fun loadSplashAd(
        activity: ComponentActivity,
        mSplashContainer: FrameLayout,
        adKey: String,
        listener: SplashAdListener
    ) {
        // 不使用广告实验且最终调控开启时，只取消加载进度
        if (!GmAdManager.isUseAdExp && AdControlManager.isFinalAdjustOpen())
        {
            // Waits 100 ms and then cancels the progress. No ad is loaded and jumpToMain is not
            // called on this path.
            ThreadUtils.runOnUiThreadDelayed({
                listener.cancelLoadingProgress()
            }, 100)
            return
        }

        // Returns with no listener callback when the SDK is not initialised.
        if (!AdControlManager.isInitAdSdk()) return

        // 如果该类广告不能展示，直接跳转主页
        if (!checkShowAd(OPEN_SCREEN, adKey))
        {
            // When MainActivity already exists, a false check does not return. The load flow below
            // still runs: MsApplication checks this key, and saves its time, before it opens the
            // hot splash, so here the check fails on every hot start.
            if (!AdControlManager.isMainActivityExist())
            {
                // 第一次开屏时，不能展示广告，MainActivity还没有，直接调用SplashListener里的jumpToMain方法跳转主页，return
                listener.jumpToMain()
                return
            }
        }

        // checkSecondSplash is true only after a first request reported success or failure and
        // before the second step reset it, so a call in that window goes straight to the second
        // request.
        if (!checkSecondSplash)
        {
            //第一次开屏就是正常开屏
            startFirstLoadAndShowSplashV2(activity, mSplashContainer, listener)
        }
        else
        {
            //第二次开屏处理
            startSecondLoadAndShowSplashV2(activity, mSplashContainer, listener)
        }
    }

    /**
     * 第一次开屏加载广告
     */
    private fun startFirstLoadAndShowSplashV2(
        activity: ComponentActivity, adContainer: FrameLayout, listener: SplashAdListener
    )
    {
        // 已开始加载则不重复加载
        if (isStartLoad) return
        //判断是否需要走广告位
        if (!GmAdManager.isLocalAdExp) return

        // 如果Activity已经销毁，直接返回，避免 no window token 错误
        if (activity.isDestroyed)
        {
            // This path clears isLoading, but isStartLoad stays false, so a later call can still
            // start the first request.
            isLoading = false
            return
        }

        // Both flags are set before the asynchronous load, so isLoadEnd reports false and a repeat
        // call is rejected at once.
        isStartLoad = true
        isLoading = true
        // 随机选择第一次开屏使用的索引
        firstIndex = Random().nextInt(2)
        // Example: with splashId "a,b,c" on a cold start, index 0 gives a and index 1 gives b. The
        // second request later takes the other one.
        val splashAdId = getSplashAdId(firstIndex)
        LogUtils.d("多开屏策略", "第一次开屏，索引：$firstIndex，广告位ID：$splashAdId")

        // The listener is wrapped by delegation. Every callback goes to the caller's listener
        // except jumpToMain, which first clears isLoading.
        AdSwitchManger.loadSplashAd(
            activity,
            adContainer,
            splashAdId,
            object : SplashAdListener by listener
            {
                override fun jumpToMain()
                {
                    isLoading = false
                    listener.jumpToMain()
                }
            },
            object : SplashAdLoadCallback
            {
                override fun onLoadSuccess()
                {
                    // 第一次开屏加载成功，后续需要进行第二次开屏
                    checkSecondSplash = true
                }

                // checkSecondSplash must be set before the call below, or the second step would
                // skip the second request.
                override fun onLoadFail()
                {
                    // 第一次开屏加载失败，直接尝试第二次开屏
                    checkSecondSplash = true
                    startSecondLoadAndShowSplashV2(activity, adContainer, listener)
                }

                // After a successful first load, checkSecondSplash is still true here. The second
                // step can therefore request another ad unless the single-splash check or a blank
                // ID ends the flow.
                override fun onAdClose()
                {
                    // 第一次开屏关闭后，进行第二次开屏或跳转主页
                    startSecondLoadAndShowSplashV2(activity, adContainer, listener)
                }
            }
        )
    }

    /**
     * 第二次开屏加载广告
     */
    internal fun startSecondLoadAndShowSplashV2(
        activity: ComponentActivity,
        adContainer: FrameLayout,
        listener: SplashAdListener
    )
    {
        // 如果Activity已经销毁，直接返回，避免 no window token 错误
        if (activity.isDestroyed)
        {
            isLoading = false
            return
        }

        // When isUseAdExp is false and final adjust is closed, neither branch runs and the method
        // ends without a load or a listener call. The same happens in the else branch when
        // checkSecondSplash is already false.
        if (!GmAdManager.isUseAdExp)
        {
            if (AdControlManager.isFinalAdjustOpen())
            {
                // 直接停止加载并跳转主页
                isLoading = false
                checkSecondSplash = false
                listener.cancelLoadingProgress()
                listener.jumpToMain()
                return
            }
        }
        else
        {
            //检查是否单开屏
            if (AdControlManager.isMainActivityExist())
            {
                // On a hot start (MainActivity exists), up to three IDs means one request. With 3
                // IDs the hot ID is the third for either index, so a second request would repeat
                // it.
                if (isSingleHotSplash())
                {
                    isLoading = false
                    checkSecondSplash = false
                    // 停止加载进度回调
                    listener.cancelLoadingProgress()
                    listener.jumpToMain()
                    return
                }
            }
            else
            {
                // On a cold start, up to two IDs means one request. With 2 IDs, getSplashAdId
                // returns the first ID for any index.
                if (isSingleSplash())
                {
                    isLoading = false
                    checkSecondSplash = false
                    // 停止加载进度回调
                    listener.cancelLoadingProgress()
                    listener.jumpToMain()
                    return
                }
            }

            // 需要加载第二个开屏广告
            if (checkSecondSplash)
            {
                // 设置为false，避免重复加载
                checkSecondSplash = false

                // 加载第二个开屏广告（使用与第一个不同的索引）
                val secondIndex = (firstIndex + 1) % 2
                // (firstIndex + 1) % 2 swaps 0 and 1, so firstIndex 1 gives secondIndex 0.
                // Example: with four IDs p0..p3 on a hot start, if the first index 0 gave p2, this
                // request gets p3.
                val secondAdId = getSplashAdId(secondIndex)
                LogUtils.d(
                    "多开屏策略",
                    "第二次开屏，索引：$secondIndex，广告位ID：$secondAdId"
                )

                // 检查第二个广告位ID是否有效
                if (secondAdId.isBlank())
                {
                    // getSplashAdId returns a blank ID when splashId is empty or the index has no
                    // slot.
                    LogUtils.d("多开屏策略", "第二次开屏广告位ID为空，直接跳转主页")
                    isLoading = false
                    listener.cancelLoadingProgress()
                    listener.jumpToMain()
                    return
                }

                // 加载第二个广告
                AdSwitchManger.loadSplashAd(
                    activity,
                    adContainer,
                    secondAdId,
                    object : SplashAdListener by listener
                    {
                        override fun jumpToMain()
                        {
                            isLoading = false
                            listener.jumpToMain()
                        }
                    },
                    object : SplashAdLoadCallback
                    {
                        override fun onLoadSuccess()
                        {
                            // A successful second load clears isLoading. jumpToMain is left to the
                            // wrapped listener or to onAdClose.
                            isLoading = false
                        }

                        override fun onLoadFail()
                        {
                            // 第二次开屏加载失败，直接跳转主页
                            isLoading = false
                            listener.cancelLoadingProgress()
                            listener.jumpToMain()
                        }

                        override fun onAdClose()
                        {
                            // 第二次开屏关闭，跳转主页
                            isLoading = false
                            listener.jumpToMain()
                        }
                    }
                )
                return
            }
        }
    }

    /**
     * 根据索引获取对应的开屏广告ID
     * @param index 索引
     * @return 广告位ID
     */
    private fun getSplashAdId(index: Int): String
    {
        // Each call re-reads and re-parses the current config, so the result follows config
        // changes made between the first and second request.
        val adConfigEntity = AdSwitchManger.adConfig
        val splashIdStr = adConfigEntity?.splashId ?: ""

        // 检查splashId是否为空
        if (splashIdStr.isBlank())
        {
            LogUtils.d("多开屏策略", "splashId为空，无开屏广告")
            return ""
        }

        // 解析splashId
        val splashIds = splashIdStr.split(",").map { it.trim() }.filter { it.isNotEmpty() }

        // Splitting trims and drops empty parts: " a, ,b " yields [a, b], size 2.
        if (splashIds.isEmpty())
        {
            LogUtils.d("多开屏策略", "splashId解析后为空，无开屏广告")
            return ""
        }

        val size = splashIds.size
        // A hot start is taken to mean that MainActivity exists, here and in the second step.
        val isMainActivityExist = AdControlManager.isMainActivityExist()

        LogUtils.d("多开屏策略", "splashId数量：$size，热启动：$isMainActivityExist，position：$index")

        // 根据数量和热冷启动状态，返回对应的广告位ID
        return when (size)
        {
            // With one ID both requests would get the same ID, but isSingleSplash and
            // isSingleHotSplash stop the second request before this point.
            1 ->
            {
                // 1个splashId：无论是否热启动，都返回第一个
                splashIds[0]
            }

            2 ->
            {
                // 2个splashId：热启动用第二个，冷启动用第一个
                if (isMainActivityExist)
                {
                    splashIds[1]
                }
                else
                {
                    splashIds[0]
                }
            }

            // On a cold start with 3 IDs, index 0 gives the first ID and index 1 the second. The
            // callers pass only 0 or 1, so they never reach the warning branch.
            3 ->
            {
                // 3个splashId
                if (isMainActivityExist)
                {
                    // 热启动：使用第三个
                    splashIds[2]
                }
                else
                {
                    // 冷启动：只用前2个
                    if (index < 2) splashIds[index] else
                    {
                        LogUtils.w("多开屏策略", "position $index 超出范围")
                        ""
                    }
                }
            }

            // With four IDs, a cold start uses p0/p1 and a hot start p2/p3, chosen by index. Both
            // single-splash checks allow a second request here.
            4 -> when
            { // 4个splashId：按规则选择
                isMainActivityExist ->
                {
                    // 热启动：选择p2,p3
                    val selectedIds = listOf(splashIds[2], splashIds[3])
                    when (index)
                    {
                        0 -> selectedIds[0]
                        1 -> selectedIds[1]
                        else ->
                        {
                            LogUtils.w("多开屏策略", "position $index 超出范围")
                            ""
                        }
                    }
                }
                else ->
                {
                    // 冷启动：使用前2个
                    if (index < 2) splashIds[index] else
                    {
                        LogUtils.w("多开屏策略", "position $index 超出范围")
                        ""
                    }
                }
            }
            else ->
            {
                // 超过4个：警告日志，只使用前4个的规则
                LogUtils.w("多开屏策略", "splashId数量超过4个（$size），只使用前4个")
                // IDs past the fourth are never returned, so five IDs behave like four.
                when
                { // 使用前4个的规则
                    isMainActivityExist ->
                    {
                        // 热启动：选择p2,p3
                        val selectedIds = listOf(splashIds[2], splashIds[3])
                        when (index)
                        {
                            0 -> selectedIds[0]
                            1 -> selectedIds[1]
                            else -> ""
                        }
                    }
                    else ->
                    {
                        // 冷启动：使用前2个
                        if (index < 2) splashIds[index] else ""
                    }
                }
            }
        }
    }

    /**
     * 判断冷启动是否只需请求一次开屏（splashId数量不超过2个），不需要多请求一次。
     */
    private fun isSingleSplash(): Boolean
    {
        // Used only on cold starts in the second step. A blank config counts as single, so the
        // flow goes to the main page.
        val adConfigEntity = AdSwitchManger.adConfig
        val splashIdStr = adConfigEntity?.splashId ?: ""

        if (splashIdStr.isBlank()) return true

        val splashIds = splashIdStr.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        return splashIds.size <= 2
    }

    /**
     * 判断热启动是否只需请求一次开屏（splashId数量不超过3个），不需要多请求一次。
     */
    private fun isSingleHotSplash(): Boolean
    {
        // Hot-start counterpart: a second hot request needs at least four IDs.
        val adConfigEntity = AdSwitchManger.adConfig
        val splashIdStr = adConfigEntity?.splashId ?: ""

        if (splashIdStr.isBlank()) return true

        val splashIds = splashIdStr.split(",").map { it.trim() }.filter { it.isNotEmpty() }
        return splashIds.size <= 3
    }

    //重置广告加载flag
    @JvmStatic
    fun resetAdFlag(
    )
    {
        // Clears all splash state so the next loadSplashAd can start a new first request.
        isStartLoad = false
        isLoading = false
        checkSecondSplash = false
        firstIndex = 0
    }

    @JvmStatic
    fun isLoadEnd(): Boolean
    {
        // Reports finished whenever ads are not in use or the SDK is not initialised.
        if (!GmAdManager.isUseAdExp)
        {
            return true
        }
        if (!AdControlManager.isInitAdSdk()) return true //广告SDK未初始化，直接return true
        return !isLoading
    }

    @JvmStatic
    fun setLoadEnd()
    {
        // Clears only isLoading. isStartLoad stays set, so a new first request still needs
        // resetAdFlag.
        isLoading = false
    }

    @JvmStatic
    fun loadHotSplashAd(
        activity: ComponentActivity,
        mSplashContainer: FrameLayout,
        listener: SplashAdListener
    )
    {
        // The reset must come first, since isStartLoad left set from the cold start would
        // otherwise block the first request.
        resetAdFlag()
        loadSplashAd(activity, mSplashContainer, "splash_hot_page_splash_ad", listener)
    }

    /**
     * 加载信息流广告，按照需求手动控制
     */
    @JvmStatic
    fun loadInformationFlowAd(
        activity: ComponentActivity,
        adKey: String,
        isVip: Boolean,
        mExpressContainer: FrameLayout,
    )
    {
        if (!isVip)
        {
            // checkShowAd records the current time when it passes, so a pass starts a new interval
            // even if the load that follows fails.
            if (checkShowAd(INFORMATION, adKey))
            {
                AdSwitchManger.loadInformationFlowAd(activity, adKey, mExpressContainer)
            }
        }
    }

    /**
     * 加载横幅广告
     */
    @JvmStatic
    fun loadBannerAd(
        activity: ComponentActivity, adKey: String, isVip: Boolean, bannerContainer: FrameLayout,
    )
    {
        if (!isVip)
        {
            if (checkShowAd(BANNER, adKey))
            {
                AdSwitchManger.loadBannerAd(activity, adKey, bannerContainer)
            }
        }
    }

    /**
     * 加载全屏插屏广告
     */
    @JvmStatic
    fun loadFullInteractionAd(
        activity: ComponentActivity,
        adKey: String,
        isVip: Boolean,
        onVideoAdListener: IAdListener?,
    )
    {
        if (!isVip)
        {
            // adKey is used only for the interval check here and is not passed to
            // loadFullScreenVideoAd.
            if (checkShowAd(NEW_INSERT_FULL_SCREEN, adKey))
            {
                // 展示插屏广告
                AdSwitchManger.loadFullScreenVideoAd(
                    activity, onVideoAdListener
                )
            }
        }
    }

    /**
     * 加载半屏插屏广告，不能展示时执行doSomething
     *
     * @param activity 上下文环境
     */
    @JvmStatic
    fun loadHalfInteractionAd(
        activity: ComponentActivity, isVip: Boolean, adKey: String, doSomething: (() -> Unit)? = null
    )
    {
        if (!isVip)
        {
            if (checkShowAd(NEW_INSERT_HALF_SCREEN, adKey))
            {
                // When the ad is loaded, this method does not run doSomething.
                AdSwitchManger.loadInteractionAd(activity, adKey)
            }
            else
            {
                // Runs for non-VIP users whose check fails.
                doSomething?.invoke()
            }
        }
        else
        {
            // VIP用户不展示广告，直接执行
            doSomething?.invoke()
        }
    }

    /**
     * 展示激励视频版
     */
    fun loadIncentiveVideo(
        activity: FragmentActivity, adKey: String, isVip: Boolean, doSomething: (() -> Unit)
    )
    {
        if (isVip)
        {
            doSomething()
            return
        }

        // Non-VIP users whose check fails, including those with the space switched off, get
        // doSomething at once instead of an ad.
        if (checkShowAd(INCENTIVE_VIDEO, adKey))
        {
            IncentiveAdUtil.clickAdAndPayWithIncentiveMode(activity, adKey, doSomething)
        }
        else
        {
            doSomething()
        }
    }

    /**
     * 展示激励视频版
     * @param activity 上下文环境
     * @param adKey 广告key
     * @param isVip 是否VIP
     * @param showDialog 展示Dialog，点击确认后，保存激励广告新的显示的时间，即最新时间
     */
    fun loadIncentiveVideoAfterDialog(
        activity: FragmentActivity, adKey: String, isVip: Boolean, showDialog: ((() -> Unit) -> Unit), doSomething: (() -> Unit)
    )
    {
        if (isVip)
        {
            doSomething()
            return
        }

        // Unlike checkShowAd, this check saves nothing yet. It returns a saver only when the
        // switch is on and the interval has passed.
        val expService = checkShowAdAndSaveNewTimeManually(INCENTIVE_VIDEO, adKey)
        if (expService != null)
        {
            // showDialog receives the confirm action. The time is saved and the ad started only if
            // the dialog invokes it; if it never does, this method neither saves nor runs
            // doSomething.
            showDialog {
                // 保存最新展示时间
                expService()
                IncentiveAdUtil.clickAdAndPayWithIncentiveMode(activity, adKey, doSomething)
            }
        }
        else
        {
            doSomething()
        }
    }

    /**
     * 判断是否可以展示广告
     *
     * @param adKey: 时间间隔的key值
     */
    fun checkShowAd(spaceName: String, adKey: String): Boolean
    {
        // The checks run in order, and any failure returns false without touching the stored time.
        if (UserDeviceUtils.isGMore) return false
        if (!GmAdManager.isUseAdExp) return false
        if (!AdControlManager.isInitAdSdk()) return false
        // 前置条件是否可以展示
        SwitchConfigUtils.getAdConfigEntity()?.ad_space?.let { list ->
            val adSpace = list.find { it.space_name == spaceName }
            if (adSpace != null)
            {
                if (adSpace.space_switch == 1)
                {
                    // 时间间隔是否可以展示
                    val now = Calendar.getInstance().timeInMillis
                    val lastTime = MMKVUtils.get(adKey, 0L)
                    // time_interval is in seconds. With 60 and a last save at 1,000,000 ms, a call
                    // at 1,050,000 ms fails (50,000 ≤ 60,000) and a call at 1,061,000 ms passes.
                    // The 0 default means the first check for a key passes.
                    if (now - lastTime > adSpace.time_interval * 1000)
                    {
                        // 保存最新显示的时间戳，用于对比
                        MMKVUtils.save(adKey, now)
                        LogUtils.d("判断前置条件是否可以展示，广告类型名称：$spaceName，允许加载广告")
                        // 需要加载广告
                        return true
                    }
                    else
                    {
                        // 本次不需要加载广告
                        LogUtils.d("判断前置条件是否可以展示，广告类型名称：$spaceName，未达到间隔时间")
                        return false
                    }
                }
                else
                {
                    // 本次不需要加载广告
                    LogUtils.d("判断前置条件是否可以展示，广告类型名称：$spaceName，开关未打开")
                    return false
                }
            }
            else
            {
                // 本次不需要加载广告
                return false
            }
        }
        // Also reached when the config or its ad_space list is null.
        return false
    }

    /**
     * 判断是否可以展示广告，不直接保存展示时间，提供一个方法让用户确认之后再保存
     *
     * @param adKey: 时间间隔的key值
     */
    fun checkShowAdAndSaveNewTimeManually(spaceName: String, adKey: String): (() -> Unit)?
    {
        // 前置条件是否可以展示
        SwitchConfigUtils.getAdConfigEntity()?.ad_space?.let { list ->
            val adSpace = list.find { it.space_name == spaceName } ?: return null
            // A missing space name returns null from the find above. This method does not consult
            // isGMore, isUseAdExp or isInitAdSdk, which checkShowAd does.
            if (adSpace.space_switch == 1)
            {
                // 时间间隔是否可以展示
                val now = Calendar.getInstance().timeInMillis
                val lastTime = MMKVUtils.get(adKey, 0L)
                if (now - lastTime > adSpace.time_interval * 1000)
                {
                    LogUtils.d("判断前置条件是否可以展示并提供保存最新时间的方法，广告类型名称：$spaceName，允许加载广告")
                    // 提供一个保存当前时间戳的方法
                    return {
                        // The saved value is the time of the check, captured as now, not the time
                        // the saver is invoked.
                        MMKVUtils.save(adKey, now)
                    }
                }
                else
                {
                    // 本次不需要加载广告
                    LogUtils.d("判断前置条件是否可以展示，广告类型名称：$spaceName，未达到间隔时间")
                }
            }
            else
            {
                // 本次不需要加载广告
                LogUtils.d("判断前置条件是否可以展示，广告类型名称：$spaceName，开关未打开")
            }
        }
        // Null means no ad: the switch is off, the interval has not passed, no space matches or
        // there is no config.
        return null
    }
}

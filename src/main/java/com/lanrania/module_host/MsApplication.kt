/*
 * Sets up the process-wide application state and decides when to show a hot-start splash ad.
 * onCreate stores the instance in the companion, then configures WebView, USB logging, dialogs,
 * MMKV, constants, channel and logging, and starts the switch-config and ad pre-initialization
 * requests. initThirdSdk is a separate public entry that starts analytics, crash reporting, login
 * and attribution, and records the first-open time; its log line says it runs after the privacy
 * policy is accepted. Activity lifecycle callbacks share activityCount and isBackground to detect
 * a return from the background, then launch SplashActivity when the ad switches allow it.
 */
package com.lanrania.module_host

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.kongzue.dialogx.DialogX
import com.vellevio.module_usb_read_write.UsbDriveManager
import com.vellevio.module_usb_read_write.logger.UsbLogger
import com.lanrania.lib_base.SwitchConfigUtils
import com.lanrania.lib_base.channel.ChannelUtils
import com.lanrania.lib_base.mmkv.MMKVUtils
import com.lanrania.lib_base.upload.GuiYinUploadUtils
import com.lanrania.lib_base.utils.AppConstantUtils
import com.lanrania.module_ad_switch_manager.AdShowHelper
import com.lanrania.module_ad_switch_manager.control.AdControlManager
import com.rz.lib_user.UserInfoManger
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

class MsApplication : Application() {
    companion object {
        // 暴露全局Application Context
        var context: MsApplication? = null
            /**
             * The setter is private, so only onCreate assigns it; it is null until the Application
             * is created.
             */
            private set
    }

    /**
     * Counts started but not yet stopped activities; it is used only to detect when the app enters
     * the background.
     */
    private var activityCount = 0
    private var isBackground = false
    private var currentActivity: Activity? = null

    override fun onCreate() {
        super.onCreate()
        context = this
        init()
        initLifecycleCallbacks()
    }

    /**
     * ChannelUtils.init must run before getNetChannel is read for the config request below, and
     * initWebView runs first so the WebView directory is set before anything in the process uses
     * WebView.
     */
    private fun init() {
        initWebView()
        if (AppUtils.isAppDebug()) {
            UsbDriveManager.init(this, UsbLogger.Level.DEBUG)
        } else {
            UsbDriveManager.init(this, UsbLogger.Level.INFO)
        }
        DialogX.init(this);
        MMKV.initialize(this)
        AppConstantUtils.init(this)
        ChannelUtils.init(this)
        Utils.init(this)
        if (AppUtils.isAppDebug()) {
            //开启控制台打印
            LogUtils.getConfig().setLogSwitch(true)
        } else {
            LogUtils.getConfig().setLogSwitch(false)
        }
        SwitchConfigUtils.preRequestConfig(ChannelUtils.getNetChannel().toString())
        // The callback only records that the pre-risk config request has finished, for
        // AdControlManager to check later.
        AdControlManager.preInit(this) {
            AdControlManager.setIsRequestPreRiskConfigFinished(true)
        }
    }

    private fun initLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {
                activityCount++
                currentActivity = activity
                // Returning to SplashActivity itself does not launch another splash; other
                // activities trigger the ad only after a real background period.
                if (isBackground && ((activity is SplashActivity) == false)) {
                    if (AdControlManager.isInitAdSdk() && AdShowHelper.checkShowAd("open_screen", "splash_hot_page_splash_ad")) {
                        // The launch is deferred until after this callback returns, and the
                        // activity is re-checked because it may have finished in the meantime.
                        Handler(Looper.getMainLooper()).post {
                            if (!activity.isFinishing && !activity.isDestroyed) {
                                jumpHotSplashAd(activity)
                            }
                        }
                    }
                }
                // Reset on every start, so only the first start after going to the background can
                // trigger the ad.
                isBackground = false
            }

            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {
                activityCount--
                // A stop for a configuration change is followed at once by the new instance's
                // start, so the app has not gone to the background.
                if (activityCount <= 0 && !activity.isChangingConfigurations) {
                    isBackground = true
                    // Clamped at zero so extra stops cannot drive the count negative. For example,
                    // one activity is started (1) and then stopped (0), which marks the app as
                    // backgrounded; its next start brings the count to 1 and runs the ad check.
                    activityCount = 0
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
    
    private fun jumpHotSplashAd (targetActivity: Activity) {
        val intent = Intent(targetActivity, SplashActivity::class.java)
        targetActivity.startActivity(intent)
        // Zero animations make the splash appear without a window transition over the returning
        // activity.
        targetActivity.overridePendingTransition(0, 0)
    }
    
    fun initThirdSdk() {
        // 初始化UM 注册组件sdk
        initUm()
        // 初始化bugly
        initBugLy()
        // 初始化登录sdk
        UserInfoManger.init()

        // 初始化归因上传
        GuiYinUploadUtils.initOAidAction(this)

        SwitchConfigUtils.requestFreeCountConfig(ChannelUtils.getNetChannel().toString())

        // 首次启动App时记录时间
        if (MMKVUtils.get("FIRST_OPEN_TIME", 0L) == 0L) {
            MMKVUtils.save("FIRST_OPEN_TIME", System.currentTimeMillis())
        }

        LogUtils.d("同意隐私政策后初始化第三方sdk")
    }

    /**
     * 初始化WebView
     */
    private fun initWebView() {
        // Android9.0及以上为非主进程设置独立的WebView数据目录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getProcessName requires API 28. Each non-main process gets its own WebView data
            // directory suffix, because processes cannot share one directory.
            val processName = getProcessName()
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
    }

    /**
     * bugly初始化
     */
    private fun initBugLy() {
        val context: Context = this
        val strategy = CrashReport.UserStrategy(context)
        strategy.appChannel = ChannelUtils.getAppChannel()
        strategy.deviceModel = Build.MODEL
        // The false argument turns off the crash SDK's debug mode; the strategy carries the
        // channel and device model set above.
        CrashReport.initCrashReport(context, AppConstantUtils.buglyKey, false, strategy)
    }

    private fun initUm() {
        // Consent is reported before preInit and init, in that order, and SDK logging is then
        // turned off.
        UMConfigure.submitPolicyGrantResult(this, true)
        UMConfigure.preInit(this, AppConstantUtils.umKey, ChannelUtils.getAppChannel())
        UMConfigure.init(this, AppConstantUtils.umKey, ChannelUtils.getAppChannel(), UMConfigure.DEVICE_TYPE_PHONE, "")
        UMConfigure.setLogEnabled(false)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Forwards the memory level to Glide, so its caches shrink in step with the system's
        // request.
        Glide.get(this).trimMemory(level)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Glide.get(this).onLowMemory()
    }
}

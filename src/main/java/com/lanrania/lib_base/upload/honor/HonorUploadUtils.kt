/*
 * Reports app events (activation on first install, second-day retention, registration and payment)
 * as JSON posts keyed by the device OAID. Each public action launches a coroutine on the caller's
 * lifecycle scope on Dispatchers.IO, and all of them end in uploadActiveData. That method fetches
 * the OAID, rejects unusable values, builds the payload and calls the Retrofit service.
 * First-launch and retention flags live in MMKV under the companion keys, so openAction's
 * decisions persist across restarts.
 */
package com.lanrania.lib_base.upload.honor

import android.app.Application
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.lanrania.lib_base.mmkv.MMKVUtils
import com.lanrania.lib_base.upload.OaidManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 荣耀对接工具类
 *
 * - 单例使用 by lazy(SYNCHRONIZED) 获取
 *
 * 使用方式（在业务层，取得 Application 更易获取 ApplicationContext）：
 * 1) 初始化 OAID（可在 Application 中调用，或在 Activity/Fragment 早期调用均可）：
 *    HonorUploadUtils.getInstance().initOaidAction(application)
 * 2) 统计：
 *    - 进入前台：HonorUploadUtils.getInstance().openAction(this, application)
 *    - 注册成功：HonorUploadUtils.getInstance().registerAction(this, application)
 *    - 支付成功：HonorUploadUtils.getInstance().payAction(
 *         this,
 *         application,
 *         payAmount = 98
 *      )
 */
class HonorUploadUtils {

    /**
     * Assigned only by initUploadLocalService from the init block, so it is ready before any
     * action on the singleton can run.
     */
    private lateinit var uploadLocalService: UploadLocalService

    init {
        initUploadLocalService()
    }

    /**
     * 初始化 OAID。
     * 建议传入 Application，以保证 ApplicationContext 可用。
     */
    fun initOaidAction(application: Application) {
        OaidManager.request(application)
    }

    /**
     * 获取 OAID 缓存值（非阻塞）。
     */
    fun getOaid(): String? = OaidManager.getCached()

    /**
     * 阻塞式获取 OAID（单位：秒）。务必在 IO 线程调用。
     */
    fun getOaidSync(application: Application, timeoutSec: Long = 3): String? =
        OaidManager.getBlocking(application, timeoutSec)

    /**
     * app “进入前台”上报
     * 首装：ACTIVATE_TYPE；次留：距首次启动 24~48 小时内，TOW_DAY
     */
    fun openAction(lifecycleOwner: LifecycleOwner, application: Application) {
        runCatching {
            lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                // The FIRST_LAUNCH flag and the start time are saved before the upload, so a
                // failed activation upload is not sent again on a later launch. FIRST_LAUNCH_TIME
                // is also the base of the retention window below.
                if (checkIsFirstInstall(application)) {
                    MMKVUtils.save(FIRST_LAUNCH, false)
                    MMKVUtils.save(FIRST_LAUNCH_TIME, System.currentTimeMillis())
                    LogUtils.d("firstInstallAction: 首次安装启动")
                    uploadActiveData(application, HonorDataType.ACTIVATE_TYPE)
                } else {
                    val lastTimeStamp = MMKVUtils.get(FIRST_LAUNCH_TIME, 0L)
                    val diffTimeStamp = System.currentTimeMillis() - lastTimeStamp
                    // The window is 86,400,000 ≤ diff < 172,800,000 ms. The flag is saved before the
                    // upload, so only the first foreground entry inside that window reports
                    // TOW_DAY. A missing time reads as 0, which gives a huge diff and no report.
                    if (diffTimeStamp >= 1000L * 60 * 60 * 24 && diffTimeStamp < 1000L * 60 * 60 * 48 &&
                        !MMKVUtils.get(RETENTION_UPLOADED, false)
                    ) {
                        MMKVUtils.save(RETENTION_UPLOADED, true)
                        LogUtils.d("firstInstallAction: 次留")
                        uploadActiveData(application, HonorDataType.TOW_DAY)
                    }
                }
            }
        }
    }

    /**
     * 注册成功上报
     */
    fun registerAction(lifecycleOwner: LifecycleOwner, application: Application) {
        runCatching {
            lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                uploadActiveData(application, HonorDataType.REGISTERED)
            }
        }
    }

    /**
     * 支付成功上报
     * 注意：payAmount 会乘以 100 后上报
     */
    fun payAction(
        lifecycleOwner: LifecycleOwner,
        application: Application,
        payAmount: Long,
        token: String? = null
    ) {
        runCatching {
            lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                // The amount is scaled before sending, e.g. payAmount = 98 posts pay_amount =
                // 9800; the token is passed on as given, possibly null.
                uploadActiveData(application, HonorDataType.APP_PAY, payAmount * 100, token)
            }
        }
    }

    // region === 私有方法 ===

    /**
     * 上报主体
     */
    private suspend fun uploadActiveData(
        application: Application,
        @HonorDataType dataType: Int,
        payAmount: Long? = null,
        token: String? = null
    ) {
        runCatching {
            // No timeout is passed, so OaidManager's default applies. The call blocks, which is
            // why every caller launches this on Dispatchers.IO.
            val oaid = OaidManager.getBlocking(application)

            if (oaid.isNullOrEmpty() || oaid == "00000000-0000-0000-0000-000000000000") {
                LogUtils.d("uploadActiveData: oaid为空")
                // return@runCatching leaves only this block, so a rejected OAID ends the upload
                // with just a log line.
                return@runCatching
            }
            if (oaid.startsWith("A")) {
                LogUtils.d("uploadActiveData: oaid以A开头")
                return@runCatching
            }

            val dataMap = HashMap<String, Any>()
            dataMap["oaid"] = oaid
            dataMap["data_type"] = dataType
            dataMap["app_pkg"] = application.packageName
            dataMap["app_id"] = application.packageName
            // 荣耀渠道（channel=6）
            dataMap["channel"] = 6
            dataMap["timestamp"] = System.currentTimeMillis()
            // Only payAction passes a payAmount, so pay_amount appears only in APP_PAY payloads.
            if (payAmount != null) {
                dataMap["pay_amount"] = payAmount
            }
            val jsonObject = GsonUtils.toJson(dataMap)

            // Request failures are caught here and only printed; nothing is retried or queued.
            try {
                val body = jsonObject.toRequestBody()
                // A non-null payAmount also selects the overload that takes the token, even when
                // the token is null.
                val result = if (payAmount != null) {
                    uploadLocalService.uploadDataToSelfService(token, body)
                } else {
                    uploadLocalService.uploadDataToSelfService(body)
                }
                LogUtils.d("上传结果: $result")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun checkIsFirstInstall(application: Application): Boolean {
        val info = application.packageManager.getPackageInfo(application.packageName, 0)
        // 首装：安装时间==最后更新时间，且 MMKV 标记尚未标记
        return info.firstInstallTime == info.lastUpdateTime && MMKVUtils.get(FIRST_LAUNCH, true)
    }

    // 平板判断：系统判定为平板，或屏幕对角线不小于 7 英寸
    private fun isPad(context: Context): Boolean {
        val displayMetrics = context.resources.displayMetrics
        // Each axis in inches is its pixels divided by that axis's dpi. For example, 1200/240 = 5
        // and 1920/240 = 8 give a diagonal of about 9.43, so this returns true even if DeviceUtils
        // does not report a tablet.
        val screenInches = Math.sqrt(
            Math.pow((displayMetrics.widthPixels / displayMetrics.xdpi).toDouble(), 2.0) +
                Math.pow((displayMetrics.heightPixels / displayMetrics.ydpi).toDouble(), 2.0)
        )
        return DeviceUtils.isTablet() || screenInches >= 7.0
    }

    // endregion

    // region === 网络 ===
    private fun initUploadLocalService() {
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        // Read and connect timeouts are both 15 seconds. BASIC logging prints request and response
        // lines without headers or bodies.
        val okhttpBuilder = OkHttpClient.Builder()
            .readTimeout(15000, TimeUnit.MILLISECONDS)
            .connectTimeout(15000, TimeUnit.MILLISECONDS)
            .addInterceptor(loggingInterceptor)
        val retrofitBuilder = Retrofit.Builder()
            .client(okhttpBuilder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(baseUrl)
        uploadLocalService = retrofitBuilder.build().create(UploadLocalService::class.java)
    }
    // endregion

    companion object {
        private const val FIRST_LAUNCH = "FIRST_LAUNCH"
        private const val FIRST_LAUNCH_TIME = "FIRST_LAUNCH_TIME"
        private const val RETENTION_UPLOADED = "RETENTION_UPLOADED"

        /**
         * Read once when the companion is initialized, with the fallback used when the property is
         * unset. Retrofit rejects a base URL whose path lacks a trailing slash, which would make
         * building the singleton fail.
         */
        private val baseUrl = System.getProperty("app.attribution.url", "https://attribution.example/")

        @JvmStatic
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            HonorUploadUtils()
        }
    }
}

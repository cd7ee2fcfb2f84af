/*
 * Reports app events (first activation, next-day retention, registration and payment) to an
 * attribution endpoint through a Retrofit service. The shared instance builds that service in its
 * constructor. Each public action launches an IO coroutine in the caller's lifecycle scope, and
 * that coroutine calls uploadActiveData. uploadActiveData checks the OAID, the brand and the
 * screen size, then posts a JSON body. Launch state lives in MMKV under three keys: the
 * first-launch flag, the first-launch time and the retention flag. openAction and
 * checkIsFirstInstall share that state.
 */
package com.lanrania.lib_base.upload.oppo

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.util.DisplayMetrics
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.lanrania.lib_base.mmkv.MMKVUtils
import com.lanrania.lib_base.upload.OaidManager
import com.lanrania.lib_base.utils.BrandUtil
import java.util.concurrent.TimeUnit
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class OppoUploadUtils {
    /**
     * Assigned by initUploadLocalService from init, so it is ready before any upload can use it.
     */
    private lateinit var uploadLocalService: UploadLocalService

    init {
        initUploadLocalService()
    }

    companion object {
        /**
         * A value supplied through this property must end in "/", because Retrofit's baseUrl
         * rejects it otherwise, and that exception would surface while the instance is being
         * constructed.
         */
        private val baseUrl = System.getProperty("app.attribution.oppo.url", "http://app-attribution.example/")
        private const val FIRST_LAUNCH = "FIRST_LAUNCH"
        private const val FIRST_LAUNCH_TIME = "FIRST_LAUNCH_TIME"
        private const val RETENTION_UPLOADED = "RETENTION_UPLOADED"
        /**
         * The synchronized lazy delegate builds the single instance, and with it the HTTP client,
         * on first access only.
         */
        @JvmStatic
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { OppoUploadUtils() }
    }

    // APP启动时调用，用于缓存OAID
    fun initOaidAction(application: Application) {
        OaidManager.request(application)
    }

    // 获取已缓存的OAID
    fun getOaid(): String? {
        return OaidManager.getCached()
    }

    fun getOaidSync(application: Application, timeoutSeconds: Long = 3): String? {
        // uploadActiveData calls getBlocking without a timeout argument, so this timeout applies
        // only to callers of this method.
        return OaidManager.getBlocking(application, timeoutSeconds)
    }

    // APP启动时调用
    fun openAction(lifecycleOwner: LifecycleOwner, application: Application) {
        // runCatching wraps only the launch call; exceptions thrown inside the coroutine body fall
        // outside it.
        runCatching {
            lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                val isFirstInstall = checkIsFirstInstall(application)
                if (isFirstInstall) {
                    // The flag is saved before the upload, so every later launch takes the
                    // retention branch even if this upload fails.
                    MMKVUtils.save(FIRST_LAUNCH, false)
                    // This time anchors the 24-to-48-hour retention window that the else branch
                    // checks.
                    MMKVUtils.save(FIRST_LAUNCH_TIME, System.currentTimeMillis())
                    LogUtils.d("firstInstallAction: 首次安装启动")
                    uploadActiveData(application, DataType.ACTIVATE_TYPE)
                } else {
                    val first = MMKVUtils.get(FIRST_LAUNCH_TIME, 0L)
                    val cha = System.currentTimeMillis() - first
                    // Reports the next-day launch only between 24 and 48 hours after the first
                    // launch; a launch 30 hours later qualifies. Only the first launch in that
                    // window uploads: the flag is saved before the upload. With no stored time,
                    // first is 0 and the gap is far past 48 hours.
                    if (cha >= 24 * 60 * 60 * 1000 && cha < 48 * 60 * 60 * 1000 &&
                        !MMKVUtils.get(RETENTION_UPLOADED, false)
                    ) {
                        MMKVUtils.save(RETENTION_UPLOADED, true)
                        LogUtils.d("firstInstallAction: 次留")
                        uploadActiveData(application, DataType.TOW_DAY)
                    }
                }
            }
        }
    }

    // APP注册时调用
    fun registerAction(lifecycleOwner: LifecycleOwner, application: Application) {
        runCatching {
            lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                uploadActiveData(application, DataType.REGISTERED)
            }
        }
    }

    // 支付时调用
    fun payAction(
        lifecycleOwner: LifecycleOwner,
        application: Application,
        payAmount: Long
    ) {
        runCatching {
            lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                // The amount is scaled by 100 before upload: a payAmount of 6 is sent as 600.
                uploadActiveData(application, DataType.APP_PAY, payAmount * 100)
            }
        }
    }

    private suspend fun uploadActiveData(
        application: Application,
        @DataType dataType: Int,
        payAmount: Long? = null,
        duration: Long? = null
    ) {
        // The lambda is inline, so each return below leaves uploadActiveData entirely and skips
        // the request.
        kotlin.runCatching {
            val oaid = OaidManager.getBlocking(application)
            // Each of these checks ends the upload with only a debug log: an empty or rejected
            // OAID, an OAID starting with "A", a non-OPPO brand, or a tablet-sized screen.
            if (oaid.isNullOrEmpty() || oaid == "00000000-0000-0000-0000-000000000000") {
                LogUtils.d("uploadActiveData: oaid为空")
                return
            }
            if (oaid.startsWith("A")) {
                LogUtils.d("uploadActiveData: oaid以A开头")
                return
            }
            if (!BrandUtil.isOppo()) {
                LogUtils.d("uploadActiveData: 不是OPPO渠道")
                return
            }

            if (isPad(application)) {
                LogUtils.d("uploadActiveData: 平板设备")
                return
            }
            // app_id and pkg both carry the package name, and channel is always 4.
            val params = HashMap<String, Any>()
            params["app_id"] = application.packageName
            params["channel"] = 4
            params["oaid"] = oaid
            params["data_type"] = dataType
            params["pkg"] = application.packageName
            // Only payAction passes an amount, so only payment events carry the payAmount key.
            if (payAmount != null) {
                params["payAmount"] = payAmount
            }
            val uploadParams = GsonUtils.toJson(params)
            // The inner try prints request failures; the outer runCatching result is discarded, so
            // neither kind of failure reaches the caller.
            try {
                // No media type is given, so OkHttp sends the body without a Content-Type.
                val requestBody = uploadParams.toRequestBody()
                val uploadResult = uploadLocalService.uploadDataToSelfService(requestBody)
                LogUtils.d("上传结果: $uploadResult")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }


    /**
     * 通过 PackageInfo 检测是否为首次安装：
     * - 安装时间和最后更新时间相同 → 首次安装
     * - 安装时间和最后更新时间不同 → 覆盖安装
     */
    @SuppressLint("WrongConstant")
    private fun checkIsFirstInstall(application: Application): Boolean {
        val packageManager = application.packageManager
        val packageInfo =
            packageManager.getPackageInfo(application.packageName, 0)
        val firstInstallTime = packageInfo.firstInstallTime
        val lastUpdateTime = packageInfo.lastUpdateTime
        // A missing FIRST_LAUNCH counts as true. A fresh install returns true until openAction
        // saves false. After an app update the two times differ, so it returns false even if the
        // flag was never saved.
        return firstInstallTime == lastUpdateTime && MMKVUtils.get(FIRST_LAUNCH,true)
    }


    // 判断是否为平板设备
    private fun isPad(context: Context): Boolean {
        val dm: DisplayMetrics = context.resources.displayMetrics
        // This computes the diagonal in inches. For example, 1080 px at 400 xdpi gives 2.7 and
        // 2340 px at 400 ydpi gives 5.85, so the diagonal is sqrt(7.29 + 34.22) ≈ 6.44 and the
        // device is not treated as a pad.
        val x: Double = Math.pow((dm.widthPixels / dm.xdpi).toDouble(), 2.0)
        val y: Double = Math.pow((dm.heightPixels / dm.ydpi).toDouble(), 2.0)
        val screenInches = sqrt(x + y) // 屏幕尺寸
        // Either the library's tablet check or a diagonal of at least 7 inches marks the device as
        // a pad.
        return DeviceUtils.isTablet() || screenInches >= 7.0
    }

    private fun initUploadLocalService() {
        // 初始化UploadLocalService
        val logger = HttpLoggingInterceptor()
        logger.level = HttpLoggingInterceptor.Level.BODY
        // Read and connect timeouts are both 15 seconds, and the logger records full request and
        // response bodies.
        val okHttpClient = OkHttpClient.Builder().readTimeout(15000, TimeUnit.MILLISECONDS)
            .connectTimeout(15000, TimeUnit.MILLISECONDS)
            .addInterceptor(logger)
            .build()
        val retrofit = Retrofit.Builder().client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(baseUrl)
            .build()
        uploadLocalService = retrofit.create(UploadLocalService::class.java)
    }
}

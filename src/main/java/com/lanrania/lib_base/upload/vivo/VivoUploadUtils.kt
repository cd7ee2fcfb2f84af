/*
 * Posts attribution events keyed by the device OAID: activation, next-day retention, registration
 * and payment. openAction uses flags and a first-launch timestamp kept in MMKV to send activation
 * and retention at most once each. registerAction and payAction send their events on every call.
 * Each public action launches a coroutine on Dispatchers.IO in the caller's lifecycleScope, so the
 * work is cancelled with that owner. All events go through uploadActiveData, which builds a JSON
 * map and posts it through the Retrofit service that init creates once.
 */
package com.lanrania.lib_base.upload.vivo

import android.app.Application
import android.content.pm.PackageInfo
import android.os.Build
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.lanrania.lib_base.mmkv.MMKVUtils
import com.lanrania.lib_base.upload.OaidManager
import com.lanrania.lib_base.utils.BrandUtil
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * vivo OAID 归因数据上传：激活、次留、注册、付费
 */
class VivoUploadUtils {

    companion object {
        /**
         * Read once when the companion is initialised, so the app.attribution.url system property
         * must be set before first use; Retrofit rejects a base URL that does not end in a slash.
         */
        private val baseUrl = System.getProperty("app.attribution.url", "https://attribution.example/")

        /**
         * MMKV key that starts out true by default and is set to false once activation has been
         * handled, so later launches fall through to the retention check.
         */
        private const val FIRST_LAUNCH = "FIRST_LAUNCH"
        /**
         * MMKV key holding the millisecond time of the first launch; it is the base for the
         * retention window and reads as 0 if never saved.
         */
        private const val FIRST_LAUNCH_TIME = "FIRST_LAUNCH_TIME"
        private const val RETENTION_UPLOADED = "RETENTION_UPLOADED"

        @JvmStatic
        val instance: VivoUploadUtils by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            VivoUploadUtils()
        }
    }

    /**
     * Assigned in init before any action can run, so uploadActiveData never sees it uninitialised.
     */
    private lateinit var uploadLocalService: UploadLocalService

    init {//初始化化
        initUploadLocalService()
    }

    /**
     * 请求oaid
     */
    fun initOaidAction(application: Application) {
        OaidManager.request(application)
    }



    /**
     * 获取oaid
     * */
    fun getOaid(): String? = OaidManager.getCached()

    fun getOaidSync(application: Application, timeoutSeconds: Long = 3): String? =
        OaidManager.getBlocking(application, timeoutSeconds)

    /**
     * 打开app调用
     */
    fun openAction(
        lifecycleOwner: LifecycleOwner,//ui生命周期
        application: Application
    ) {
        runCatching {
            lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                if (checkIsFirstInstall(application)) {//首次安装
                    // Both values are saved before the upload starts, so a failed activation
                    // upload is not retried on later launches.
                    MMKVUtils.save(FIRST_LAUNCH, false)
                    MMKVUtils.save(FIRST_LAUNCH_TIME, System.currentTimeMillis())
                    LogUtils.d("firstInstallAction: 首次安装启动")
                    uploadActiveData(application, VivoDataType.ACTIVATION)
                } else {//非首次安装
                    //首次启动时间
                    val firstLaunchTime: Long = MMKVUtils.get(FIRST_LAUNCH_TIME, 0L)
                    //和当前时间相比差值
                    val differenceMillis =
                        (System.currentTimeMillis()) - (firstLaunchTime)
                    //次留，算安装后保留的用户
                    // Sent once: the flag is saved before the upload, as the activation's is.
                    if (differenceMillis >= 24 * 60 * 60 * 1000 && differenceMillis < 48 * 60 * 60 * 1000 &&
                        !MMKVUtils.get(RETENTION_UPLOADED, false)
                    ) {
                        MMKVUtils.save(RETENTION_UPLOADED, true)
                        LogUtils.d("firstInstallAction: 次留")
                        uploadActiveData(application, VivoDataType.RETENTION_1)
                    }
                }
            }
        }
    }

    /**
     * 注册成功调用
     */
    fun registerAction(//注册埋点上报
        lifecycleOwner: LifecycleOwner,//ui生命周期
        application: Application
    ) {
        runCatching {
            lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                uploadActiveData(application, VivoDataType.REGISTER)
            }
        }
    }

    /**
     * 支付成功调用
     */
    fun payAction(//  相应的埋点上报
        lifecycleOwner: LifecycleOwner,//ui生命周期
        application: Application,
        payAmount: Long
    ) {
        runCatching {
            lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                // The amount is multiplied by 100 before it is sent as cvParam, so payAmount 12
                // becomes 1200.
                uploadActiveData(application, VivoDataType.PAY, payAmount * 100)
            }
        }
    }

    /**
     * 上传方法
     */
    private suspend fun uploadActiveData(
        application: Application,
        dataType: VivoDataType,
        payAmount: Long? = null,
        duration: Long? = null
    ) {
        // Because runCatching is inline, each return below exits uploadActiveData itself. Any
        // exception from the OAID lookup or the request is caught, and the Result is dropped, so a
        // failure only loses that one event.
        runCatching {
            // Suspends the IO coroutine until OaidManager returns a value or gives up; no upload
            // is made without a usable OAID.
            val oaid = OaidManager.getBlocking(application)
            if (oaid.isNullOrEmpty() || oaid == "00000000-0000-0000-0000-000000000000") {
                LogUtils.d("uploadActiveData: oaid为空")
                return
            }
            if (!BrandUtil.isVivo()) {
                LogUtils.d("uploadActiveData: 不是vivo渠道")
                return//不为vivo手机，不上传
            }

            val params = HashMap<String, Any>().apply {
                put("userIdType", "OAID")//用户id类型
                put("userId", (oaid ?: ""))//oaid
                put("cvType", dataType.name)//数据类型
                put("cvTime", System.currentTimeMillis())//行为发生时间戳
                payAmount?.let { put("cvParam", it) }//付费金额
                put("pkgName", application.packageName)//应用包名
                // The package name is sent under both pkgName and app_id.
                put("app_id", application.packageName)//应用包名
                put("srcType", "APP")//APP
                put("brand", Build.BRAND)
                put("manufacturer", Build.MANUFACTURER)
                put("model", Build.MODEL)
                put("channel", 1)//通道
                duration?.let { put("duration", it) }//时长
            }
            val json = GsonUtils.toJson(params)




            val requestBody: RequestBody = json.toRequestBody()
            val result = uploadLocalService.uploadDataToSelfService(requestBody)
            LogUtils.d("上传结果2: $result")
        }
    }


    /**
     * @return true为首次安装
     */
    private fun checkIsFirstInstall(application: Application): Boolean {
        // Flags are 0, so only the install and update timestamps are read.
        val packageInfo: PackageInfo =
            application.packageManager.getPackageInfo(
                application.getPackageName(),
                0
            )
        // 首次安装时间（毫秒）
        val firstInstallTime: Long = packageInfo.firstInstallTime
        // 最后一次更新时间（毫秒）
        val lastUpdateTime: Long = packageInfo.lastUpdateTime
        // 判断是否首次安装
        val result = firstInstallTime == lastUpdateTime
        return result && MMKVUtils.get(
            FIRST_LAUNCH, true
        )//且尚未记录过首次启动
    }

    private fun initUploadLocalService() {
        val loggingInterceptor = HttpLoggingInterceptor()
        // BODY level logs the full request and response bodies of every upload.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        val client: OkHttpClient = OkHttpClient.Builder()
            .readTimeout(15000, TimeUnit.MILLISECONDS)
            .connectTimeout(15000, TimeUnit.MILLISECONDS)
            .addInterceptor(loggingInterceptor)
            .build()
        val retrofit = Retrofit.Builder()
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(baseUrl)
            .build()
        uploadLocalService = retrofit.create(UploadLocalService::class.java)
    }


}

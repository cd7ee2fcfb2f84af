/*
 * Fetches app-wide switches from the backend and caches them for synchronous reads: a
 * function-switch config, an ad config, free-use limits and anti-cheat lists. Each request method
 * starts its own IO coroutine, calls ContextRequestService, and writes into this object's fields
 * only when the response code is 10000. The getters read those fields directly, so until a request
 * completes they return the initial values: audit mode on, both pay flags off, an empty free list.
 * checkFreeUse combines the fetched limits with per-function counters stored through MMKVUtils.
 */
package com.lanrania.lib_base

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.lanrania.lib_base.api.ContextRequestService
import com.lanrania.lib_base.channel.ChannelUtils
import com.lanrania.lib_base.entity.AdConfigEntity
import com.lanrania.lib_base.entity.FreeCountEntity
import com.lanrania.lib_base.mmkv.MMKVUtils
import com.lanrania.lib_base.upload.GuiYinUploadUtils
import com.lanrania.module_ad_switch_manager.control.AdControlManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.RequestBody.Companion.toRequestBody

object SwitchConfigUtils {
    /**
     * Prefix for both the server entry name and the MMKV counter key, so funPos 5 gives
     * "function5" for each.
     */
    private const val FUNCTION = "function"

    /**
     * Written by preRequestConfig and by requestAdConfig, so whichever finishes last wins; while
     * it is null, isShowUser takes its fallback branch.
     */
    private var adConfigEntity: AdConfigEntity? = null
    private var checkShowWxPay = false
    private var checkShowAlPay = false
    private var wxKey = ""
    // Cleared once the ad config has been loaded successfully
    private var checkAuditMode = true

    /**
     * Replaced as a whole only by a successful response with non-null data; while it is empty,
     * checkFreeUse returns false for every position.
     */
    private var freeCountList = listOf<FreeCountEntity>()



    /**
     * Returns at once; the fields change later on an IO thread, and any exception escaping the
     * coroutine is only logged by the handler.
     */
    fun preRequestConfig(channel: String) {
        val handler = CoroutineExceptionHandler { _, throwable ->
            LogUtils.e(throwable)
        }
        CoroutineScope(Dispatchers.IO).launch(handler) {
            // Debug builds parse bundled mock JSON instead of calling the server; they neither
            // clear checkAuditMode nor request the ad config, so audit mode stays on.
            if (BuildConfig.DEBUG) {
                adConfigEntity =
                    GsonUtils.fromJson(HttpConstants.MOCK_CONFIG_DATA, AdConfigEntity::class.java)
                checkShowAlPay = adConfigEntity!!.is_show_al
                checkShowWxPay = adConfigEntity!!.is_show_wx
                wxKey = adConfigEntity!!.task_key
            } else {
                val device = GuiYinUploadUtils.getOAidSync(Utils.getApp(), 3) ?: ""
                val response = ContextRequestService.apiService.getFunctionSwitch(
                    AppUtils.getAppPackageName(),
                    channel,
                    AppUtils.getAppVersionCode().toString(),
                    device
                )
                if (response.code == 10000) {
                    adConfigEntity = response.data
                    checkShowAlPay = adConfigEntity!!.is_show_al
                    checkShowWxPay = adConfigEntity!!.is_show_wx
                    wxKey = adConfigEntity!!.task_key
                    // Only switchstate 0 leaves audit mode and chains into requestAdConfig, whose
                    // result later replaces the entity stored just above.
                    if (adConfigEntity!!.switchstate == 0) {
                        checkAuditMode = false
                        requestAdConfig(channel) {}
                    }
                }
                // Logged whatever the code, including when the fields were left untouched.
                LogUtils.d("请求到的配置信息: " + GsonUtils.toJson(response))
            }

        }
    }

    /**
     * 请求免费次数配置
     */
    fun requestFreeCountConfig(channel: String) {
        val handler = CoroutineExceptionHandler { _, throwable ->
            LogUtils.e(throwable)
        }
        CoroutineScope(Dispatchers.IO).launch(handler) {
            try {
                val device = GuiYinUploadUtils.getOAidSync(
                    Utils.getApp(),
                    3
                ) ?: ""
                val response = ContextRequestService.apiService.getFreeCount(
                    AppUtils.getAppPackageName(),
                    channel,
                    AppUtils.getAppVersionCode().toString(),
                    device
                )
                if (response.code == 10000) {
                    // Null data keeps the previous list rather than clearing it.
                    response.data?.let { freeCountList = it }
                    LogUtils.d("请求到的免费配置信息: " + GsonUtils.toJson(response))
                } else {
                    LogUtils.d("请求到的免费配置信息: fail, code=${response.code}")
                }
            } catch (e: Exception) {
                LogUtils.e("请求免费配置信息异常: ${e.message}", e)
            }
        }
    }

    /**
     * 请求广告开关配置
     */
    fun requestAdConfig(channel: String, block: () -> Unit) {
        // There is no exception handler; errors are caught inside, so block runs on the main
        // thread after success, a failing code or an exception alike.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val device = GuiYinUploadUtils.getOAidSync(Utils.getApp(), 3) ?: ""
                // Unlike the other requests, this one sends the value from getOrGenerateDeviceId
                // rather than the raw OAID.
                val deviceHash = GuiYinUploadUtils.getOrGenerateDeviceId(device)
                val response = ContextRequestService.apiService.getAdConfigs(
                    AppUtils.getAppPackageName(),
                    channel,
                    AppUtils.getAppVersionCode().toString(),
                    deviceHash,
                    "1"
                )
                if (response.code == 10000) {
                    checkAuditMode = false
                    // Only the entity is replaced; the pay flags and wxKey keep the values set by
                    // preRequestConfig.
                    adConfigEntity = response.data
                    LogUtils.d("请求到的广告配置信息: " + GsonUtils.toJson(response))
                } else {
                    LogUtils.d("请求到的广告配置信息: fail, code=${response.code}")
                }
            } catch (e: Exception) {
                LogUtils.e("请求广告配置信息异常: ${e.message}", e)
            }

            withContext(Dispatchers.Main) {
                block()
            }
        }
    }

    /**
     * 请求防作弊配置：风控优先级列表和黑名单应用，block 总在主线程执行
     */
    fun requestAttestConfig(channel: String, block: () -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The two requests run one after the other, so an exception in the first skips the
                // black-app request.
                val priority = ContextRequestService.apiService.getAntiCheatPriorityList()
                // Each list is replaced independently, so one can update while the other's code
                // check fails.
                if (priority.code == 10000) AdControlManager.riskLevelList = priority.data
                val blackApps = ContextRequestService.apiService.getBlackAppList()
                if (blackApps.code == 10000) AdControlManager.newBlackAppList = blackApps.data
                LogUtils.d("请求到的防作弊配置: ${GsonUtils.toJson(priority)} ${GsonUtils.toJson(blackApps)}")
            } catch (e: Exception) {
                LogUtils.e("请求防作弊配置异常: ${e.message}", e)
            }
            withContext(Dispatchers.Main) {
                block()
            }
        }
    }

    fun isAuditMode() = checkAuditMode

    /**
     * With an ad config, payment_switch must be 1 and at least one pay method shown;
     * without one, any shown pay method is enough.
     */
    fun isShowUser(): Boolean {
        // Examples: with a config whose payment_switch is 0, the result is false even when
        // is_show_wx is true; with no config and only checkShowAlPay true, it is true.
        var isShow = false
        adConfigEntity?.let {
            if (it.payment_switch == 1) {
                if (isShowAlPay() || isShowWxPay()) {
                    isShow = true
                } else {
                    isShow = false
                }
            }else{
                isShow = false
            }
        } ?: run {
            if (isShowAlPay() || isShowWxPay()) {
                isShow = true
            } else {
                isShow = false
            }
        }
        return isShow
    }

    fun getAdConfigEntity() = adConfigEntity

    fun isShowWxPay() = checkShowWxPay

    fun isShowAlPay() = checkShowAlPay

    fun getWxKey() = wxKey

    /**
     * Only the first entry whose name matches is used.
     */
    fun checkFreeUse(funPos: Int): Boolean {
        freeCountList.forEach {
            if (it.name == "$FUNCTION$funPos") {
                val key =
                    FUNCTION + funPos
                // number of earlier uses of this function point
                var num = MMKVUtils.get(
                    key,
                    0
                )

                // The counter is saved and reported before the limit check, so every call is
                // counted, including calls that return false.
                MMKVUtils.save(key, num + 1)

                reportFreeUse(key)

                LogUtils.d("检查功能点${funPos}，用户点击的次数: ${num}，开关设置的点击次数: ${it.time}")

                // With time 3, the first three calls see num 0, 1 and 2 and return true; the
                // fourth sees 3 and returns false.
                if (num < it.time) {
                    return true
                }
                return false
            }
        }
        // Reached when no entry matches, for example before requestFreeCountConfig has succeeded.
        return false
    }

    /**
     * Reports without waiting for the result; it sends the channel from ChannelUtils.getNetChannel
     * as a JSON body with the key name and OAID, and only logs failures.
     */
    private fun reportFreeUse(name: String) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val device = GuiYinUploadUtils.getOAidSync(Utils.getApp(), 3) ?: ""

                val map = hashMapOf(
                    "channel" to ChannelUtils.getNetChannel(),
                    "name" to name,
                    "oaid" to device
                )
                val response = ContextRequestService.apiService.reportFreeUse(
                    AppUtils.getAppPackageName(),
                    GsonUtils.toJson(map).toRequestBody(),
                )
                LogUtils.d("上报免费次数结果: ${GsonUtils.toJson(response)}")
            } catch (e: Exception) {
                LogUtils.e("上报免费次数异常: ${e.message}", e)
            }
        }
    }

}

package com.lanrania.lib_base_ad

import android.content.Context
import android.content.res.Resources
import android.provider.Settings
import androidx.activity.ComponentActivity

/** 各tag上次通过判断的时间（毫秒） */
private val lastShowTimeMap = mutableMapOf<String, Long>()

/**
 * 内部判断是否可以加载广告：不使用内部判断时直接通过；否则开关关闭、VIP、未到间隔时间（秒）均不通过，通过时记录时间
 */
fun checkCanLoadAdByTag(
    activity: ComponentActivity,
    isUseInsideJudge: Boolean,
    adSwitchStatus: Boolean,
    isVip: Boolean,
    tag: String,
    showWhichAd: String,
    ignoreInterval: Boolean,
    intervalTime: Int,
    result: (pass: Boolean, code: AdErrorEnum, msg: String) -> Unit
) {
    if (!isUseInsideJudge) {
        result(true, AdErrorEnum.SUCCESS, "")
        return
    }
    if (!adSwitchStatus) {
        result(false, AdErrorEnum.AD_SWITCH_CLOSE, "${showWhichAd}广告开关未打开")
        return
    }
    if (isVip) {
        result(false, AdErrorEnum.IS_VIP, "VIP用户不展示${showWhichAd}广告")
        return
    }
    val now = System.currentTimeMillis()
    if (!ignoreInterval && now - (lastShowTimeMap[tag] ?: 0L) < intervalTime * 1000L) {
        result(false, AdErrorEnum.INTERVAL_TIME_LIMIT, "${showWhichAd}广告未到间隔时间")
        return
    }
    lastShowTimeMap[tag] = now
    result(true, AdErrorEnum.SUCCESS, "")
}

fun getAndroidID(context: Context): String? =
    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

fun getPx2dp(px: Int): Float = px / Resources.getSystem().displayMetrics.density

/*
 * Reads the distribution channel once from the manifest meta-data entry CHANNEL_NAME and answers
 * channel checks from it. Until init succeeds, every check sees the default, huawei.
 */
package com.lanrania.lib_base.channel

import android.content.Context
import android.content.pm.PackageManager
import com.blankj.utilcode.util.LogUtils

object ChannelUtils {

    private var haveInit = false
    private var CHANNEL_NAME: String = "CHANNEL_NAME"
    private var channel: String = "huawei"

    fun init(context: Context) {
        // If the lookup throws, haveInit stays false, so a later call tries again.
        if (haveInit) return
        try {
            val AppInfo = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            if (AppInfo.metaData != null) {
                // If the meta-data exists but lacks the key, the template produces the text null,
                // which matches no check and maps to 8.
                channel = "${AppInfo.metaData[CHANNEL_NAME]}"
            }
            LogUtils.d("当前的渠道为：$channel")
            haveInit = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //小米渠道
    fun isXmChannel (): Boolean {
        return  channel == "xiaomi"
    }

    //华为渠道
    fun isHwChannel (): Boolean {
        return  channel == "huawei"
    }

    //oppo
    fun isOppoChannel (): Boolean {
        return  channel == "oppo"
    }

    //vivo
    fun isVivoChannel (): Boolean {
        return  channel == "vivo"
    }

    //other
    fun isOtherChannel (): Boolean {
        return  channel == "other"
    }

    //荣耀
    fun isRongyaoChannel (): Boolean {
        return  channel == "rongyao"
    }

    //获得当前渠道名
    fun getAppChannel(): String{
        return channel
    }

    //获取网络接口渠道
    fun getNetChannel (): Int {
        // For example, oppo gives 4, while other and any name not listed give 8.
        return when (channel) {
            "huawei" -> 3
            "oppo" -> 4
            "vivo" -> 5
            "rongyao" -> 6
            "xiaomi" -> 7
            else -> 8
        }
    }
}

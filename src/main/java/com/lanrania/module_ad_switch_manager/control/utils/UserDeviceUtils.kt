package com.lanrania.module_ad_switch_manager.control.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.blankj.utilcode.util.Utils
import java.io.File

/**
 * 本地风控用到的设备状态
 */
object UserDeviceUtils {

    /** GMore模式：不初始化广告SDK、不做风控检测、不展示广告 */
    val isGMore: Boolean = false

    /** 电量变化监听得到的充电方式（0为未充电）与电量百分比（-1为未知） */
    private var plugged = 0
    private var batteryLevel = -1

    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
            batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / scale.coerceAtLeast(1)
        }
    }
    private var isBatteryRegistered = false

    fun registerBatteryChangeListener() {
        if (isBatteryRegistered) return
        isBatteryRegistered = true
        Utils.getApp().registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    fun unRegisterBatteryChangeListener() {
        if (!isBatteryRegistered) return
        isBatteryRegistered = false
        Utils.getApp().unregisterReceiver(batteryReceiver)
    }

    private fun <T> service(name: String): T? {
        @Suppress("UNCHECKED_CAST")
        return Utils.getApp().getSystemService(name) as? T
    }

    fun isNoSim(): Boolean {
        val tm = service<TelephonyManager>(Context.TELEPHONY_SERVICE) ?: return true
        return tm.simState == TelephonyManager.SIM_STATE_ABSENT || tm.simState == TelephonyManager.SIM_STATE_UNKNOWN
    }

    /** 媒体音量为0算异常 */
    fun isVolumeStatus(): Boolean {
        val am = service<AudioManager>(Context.AUDIO_SERVICE) ?: return false
        return am.getStreamVolume(AudioManager.STREAM_MUSIC) == 0
    }

    fun isCharging(): Boolean = plugged != 0

    fun isDevelopSet(): Boolean {
        val resolver = Utils.getApp().contentResolver
        return Settings.Global.getInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0 ||
                Settings.Global.getInt(resolver, Settings.Global.ADB_ENABLED, 0) != 0
    }

    fun isUsbPlugin(): Boolean = plugged == BatteryManager.BATTERY_PLUGGED_USB

    fun isRootDevice(): Boolean {
        return listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/app/Superuser.apk")
            .any { File(it).exists() }
    }

    /** 电量未知（没有电池信息）算异常 */
    fun isElectricityStatus(): Boolean = batteryLevel < 0

    fun hasGravitySensor(): Boolean {
        val sm = service<SensorManager>(Context.SENSOR_SERVICE) ?: return false
        return sm.getDefaultSensor(Sensor.TYPE_GRAVITY) != null
    }

    fun isVpn(): Boolean {
        val cm = service<ConnectivityManager>(Context.CONNECTIVITY_SERVICE) ?: return false
        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
    }

    fun isWifiProxy(): Boolean = !System.getProperty("http.proxyHost").isNullOrEmpty()

    /** 亮度为0算异常 */
    fun isBrightnessBad(): Boolean =
        Settings.System.getInt(Utils.getApp().contentResolver, Settings.System.SCREEN_BRIGHTNESS, -1) == 0

    fun isAlwaysScreenOn(): Boolean =
        Settings.Global.getInt(Utils.getApp().contentResolver, Settings.Global.STAY_ON_WHILE_PLUGGED_IN, 0) != 0

    fun isEmulator(): Boolean {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
                Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
                Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu"
    }
}

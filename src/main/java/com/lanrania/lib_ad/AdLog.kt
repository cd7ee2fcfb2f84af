/*
 * Small debug helpers for the ad module: toasts shown only while testToast is on, logs sent
 * through LogUtils, and a printout of the ecpm, network and slot of the ad a MediationBaseManager
 * has shown.
 */
package com.lanrania.lib_ad

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager
import com.lanrania.lib_base_ad.AdConfig

fun getAdConfig(): AdConfig? = adConfig

/** 调试toast，仅在 testToast 打开时显示 */
fun toast(msg: String) {
    if (testToast) {
        ToastUtils.showShort(msg)
    }
}

fun log(tag: String, msg: String) {
    LogUtils.d(tag, msg)
}

/** 输出展示广告的ecpm、平台与广告位信息 */
fun MediationBaseManager.printShowInfo() {
    val info = showEcpm ?: return
    log("lib_csj_ad", "展示信息：ecpm = ${info.ecpm} sdk = ${info.sdkName} slot = ${info.slotId}")
}

@JvmName("printManagerShowInfo")
fun printShowInfo(manager: MediationBaseManager) = manager.printShowInfo()

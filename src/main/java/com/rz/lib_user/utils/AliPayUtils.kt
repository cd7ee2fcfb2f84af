package com.rz.lib_user.utils

import android.app.Activity
import com.alipay.sdk.app.PayTask

/**
 * 支付宝支付：在子线程调起支付宝 SDK 的 payV2，结果回到主线程
 */
class AliPayUtils private constructor() {

    /** payV2 的结果：resultStatus 为 "9000" 表示支付成功，"6001" 表示用户取消 */
    class PayResult(map: Map<String, String>?) {
        val resultStatus: String? = map?.get("resultStatus")
        val result: String? = map?.get("result")
        val memo: String? = map?.get("memo")
    }

    fun pay(activity: Activity, orderInfo: String, showLoading: Boolean, callback: (PayResult) -> Unit) {
        Thread {
            val result = PayResult(PayTask(activity).payV2(orderInfo, showLoading))
            activity.runOnUiThread { callback(result) }
        }.start()
    }

    companion object {
        private val payUtils by lazy { AliPayUtils() }

        @JvmStatic
        fun getInstance(): AliPayUtils = payUtils
    }
}

/*
 * Starts an Alipay payment for the given order string, then sends a success status to
 * VipActivity's handlePayRet and any other status to a short toast.
 */
package com.rz.lib_user.ui.vip

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.rz.lib_user.utils.AliPayUtils

internal fun VipActivity.handleAliPayOrder(payInfo: String) {
    AliPayUtils.getInstance().pay(this, payInfo, true) { result ->
        // 9000: paid, 6001: cancelled by the user, anything else: failed
        if (result.resultStatus.equals("9000")) {
            // Errors thrown while handling success are logged inside the payment callback and not
            // rethrown.
            try {
                handlePayRet(true)
            } catch (e: Throwable) {
                LogUtils.e(e.message)
            }
        } else if (result.resultStatus.equals("6001")) {
            ToastUtils.showShort("支付宝支付取消")
        } else {
            ToastUtils.showShort("支付宝支付失败")
        }
    }
}

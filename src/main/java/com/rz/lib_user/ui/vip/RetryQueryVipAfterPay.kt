/*
 * Waits up to one second, then calls queryVipAfterPay again with retryCount plus one.
 */
package com.rz.lib_user.ui.vip

import kotlinx.coroutines.delay

/**
 * 支付后重试查询
 */
internal suspend fun VipActivity.retryQueryVipAfterPay(elapsedTime: Long, retryCount: Int) {
    // The wait is the time left until 3000 ms, capped at 1000: elapsed 500 gives 2500, capped to
    // 1000; elapsed 2500 gives 500.
    val delayTime = (3000L - elapsedTime).coerceAtMost(1000L)
    delay(delayTime)
    queryVipAfterPay(retryCount + 1)
}

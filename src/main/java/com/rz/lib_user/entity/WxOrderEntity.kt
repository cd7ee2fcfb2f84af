package com.rz.lib_user.entity

/**
 * 微信预下单返回的调起支付参数（pay/preOrder 的 data）
 */
data class WxOrderEntity(
    val appId: String,
    val partnerId: String,
    val prepayId: String,
    val packageValue: String,
    val nonceStr: String,
    val timeStamp: String,
    val paySign: String
)

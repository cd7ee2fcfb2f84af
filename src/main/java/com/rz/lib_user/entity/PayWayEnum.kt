/*
 * Enumerates the two payment methods a purchase may use.
 */
package com.rz.lib_user.entity

/**
 * 支付方式：微信、支付宝
 */
enum class PayWayEnum {
    WX_PAY,
    AL_PAY
}

/*
 * Forwards the WxOrderEntity unchanged to VipActivity's callWxPay.
 */
package com.rz.lib_user.ui.vip

import com.rz.lib_user.entity.WxOrderEntity

internal fun VipActivity.handleWxOrder(entity: WxOrderEntity) {
    callWxPay(entity)
}

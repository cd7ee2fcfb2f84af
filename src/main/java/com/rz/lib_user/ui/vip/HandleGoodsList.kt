/*
 * Fills the goods adapter and shows the first item's price, or leaves the price unchanged when the
 * list is empty.
 */
package com.rz.lib_user.ui.vip

import com.lanrania.lib_base.entity.GoodsData

internal fun VipActivity.handleGoodsList(list: List<GoodsData>) {
    goodsAdapter.setData(list.toMutableList())
    if (list.isNotEmpty()) {
        binding.tvCurGoodDesc.text = "¥${list[0].goods_price}"
    }
}

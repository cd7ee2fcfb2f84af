/*
 * Goods list reply; data_list may be null, and goods_price is kept as a string.
 */
package com.lanrania.lib_base.entity

data class GoodsInfoEntity(val data_list: List<GoodsData>?)

data class GoodsData(val id: Int, val goods_name: String, val goods_price: String)

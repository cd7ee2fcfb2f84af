/*
 * Describes one settings row and supplies the default row list in display order.
 */
package com.rz.lib_user.entity

import com.rz.lib_user.R

/**
 * 我的页面设置列表的一项：图标、名称（点击按名称区分）、右侧备注
 */
data class SettingItemEntity(
    val icon: Int,
    val name: String,
    val remarks: CharSequence = ""
) {
    companion object {
        /**
         * Builds a new mutable list on each call, so edits by one caller never reach another.
         */
        fun getData() = mutableListOf(
            SettingItemEntity(R.mipmap.icon_mine_user_service, "用户服务协议"),
            SettingItemEntity(R.mipmap.icon_mine_user_privacy, "用户隐私协议"),
            SettingItemEntity(R.mipmap.icon_mine_about_us, "关于我们"),
            SettingItemEntity(R.mipmap.icon_mine_feedback, "意见反馈"),
            SettingItemEntity(R.mipmap.icon_mine_contact_us, "联系我们", "客服微信")
        )
    }
}

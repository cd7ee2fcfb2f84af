/*
 * Login reply: the token, plus the user's phone and membership details nested under user_info.
 */
package com.lanrania.lib_base.entity

data class LoginEntity(val token: String, val user_info: UserInfo) {
    data class UserInfo(val phone: String, val vip_info: VipInfo)

    /** is_vip is 1 for a member; vip_type names the member's goods. */
    data class VipInfo(val is_vip: Int, val vip_type: String, val overdue_date: String)
}

package com.lanrania.module_ad_switch_manager.control.entity

/**
 * 黑名单应用检测结果
 */
class HitBlackAppResult {
    var isCheck = false
    val hitAppList: MutableList<String> = mutableListOf()
    var isHitApp = false
    var isReport = false
}

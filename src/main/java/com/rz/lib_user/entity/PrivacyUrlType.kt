/*
 * Maps each agreement page type to a fixed address string exposed as url.
 */
package com.rz.lib_user.entity

/**
 * 协议页面类型：USER_SERVICE 的地址按渠道在 PrivacyActivity 中拼出，其余两个直接使用 url
 */
enum class PrivacyUrlType(val url: String) {
    USER_SERVICE("https://privacy.host.example/privacy_policy/prod/"),
    USER_PRIVACY("https://privacy.host.example/privacy_policy/prod/user_agreement.html"),
    VIP_BUY_PRIVACY("https://privacy.host.example/privacy_policy/prod/vip_agreement.html")
}

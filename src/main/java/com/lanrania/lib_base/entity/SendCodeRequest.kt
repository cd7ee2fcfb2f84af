/*
 * Request bodies for sending a code to a phone, with an optional captcha answer, and for
 * refreshing a captcha; SerializedName maps the camelCase properties to snake_case keys.
 */
package com.lanrania.lib_base.entity

import com.google.gson.annotations.SerializedName

data class SendCodeRequest(
    val phone: String,
    @SerializedName("captcha_id") val captchaId: String?,
    @SerializedName("captcha_code") val captchaCode: String?
)

data class RefreshCaptchaRequest(val phone: String, @SerializedName("captcha_id") val captchaId: String)

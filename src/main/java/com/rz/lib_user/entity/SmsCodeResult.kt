/*
 * A closed set of outcomes, so a when over it can cover every case; success-side variants carry
 * the phone and failures only a message.
 */
package com.rz.lib_user.entity

import com.lanrania.lib_base.entity.CaptchaEntity

/**
 * 发送短信验证码、刷新图片验证码的结果
 */
sealed class SmsCodeResult {
    data class Sent(val phone: String) : SmsCodeResult()
    data class CaptchaRequired(val phone: String, val captcha: CaptchaEntity) : SmsCodeResult()
    data class CaptchaRefreshed(val phone: String, val captcha: CaptchaEntity) : SmsCodeResult()
    data class SendFailed(val message: String) : SmsCodeResult()
    data class RefreshFailed(val message: String) : SmsCodeResult()
}

package com.lanrania.lib_base.entity

/** captcha_image is a base64 PNG. */
data class CaptchaEntity(val captcha_id: String, val captcha_image: String)

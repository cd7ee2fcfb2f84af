package com.lanrania.lib_base.entity.base

/** Every server reply: code 10000 is success, 10400 asks for a picture captcha. */
data class BaseResponseEntity<T>(val code: Int, val msg: String, val data: T?)

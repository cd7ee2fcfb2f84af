package com.rz.lib_user.model

/** 反馈提交的结果：成功与否，以及提示给用户的文字 */
data class SubmitResult(val success: Boolean, val message: String)

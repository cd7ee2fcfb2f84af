/*
 * Ends a one-click login: the returned entity is saved, and only then is the registration reported
 * and the page closed.
 */
package com.rz.lib_user.ui

import com.blankj.utilcode.util.ToastUtils
import com.lanrania.lib_base.entity.LoginEntity
import com.lanrania.lib_base.upload.GuiYinUploadUtils
import com.rz.lib_user.UserInfoManger

/**
 *  描述:登录成功  储存用户信息  上报注册行为并关闭页面
 */
internal fun OneClickLoginActivity.handleLoginResult(loginEntity: LoginEntity) {
    // If the save fails, the page stays open and a retry toast is shown.
    if (UserInfoManger.saveLoginInfo(loginEntity)) {
        GuiYinUploadUtils.registerAction(this, application)
        finish()
    } else ToastUtils.showShort("登录信息异常，请重试")
}

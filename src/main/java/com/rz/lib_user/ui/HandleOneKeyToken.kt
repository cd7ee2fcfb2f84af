/*
 * Forwards the one-click token to the view model's login call, whose result comes back through
 * phoneLogin.
 */
package com.rz.lib_user.ui

/**
 *  描述:拿到token之后  走一键登录接口
 */
internal fun OneClickLoginActivity.handleOneKeyToken(token: String) {
    model.oneKeyLogin(token)
}

/*
 * Keeps the logged-in user in memory and mirrors it to MMKV as JSON. init loads it, saveLoginInfo
 * and clearLoginInfo change both copies, and every query reads only the memory copy.
 * checkLoginInfoValid fetches the user again on a background scope and stores the reply through
 * saveLoginInfo, so a rejected reply leaves the old login untouched.
 */
package com.rz.lib_user

import android.text.TextUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.lanrania.lib_base.api.ContextRequestService
import com.lanrania.lib_base.entity.LoginEntity
import com.lanrania.lib_base.mmkv.MMKVUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 登录用户信息：保存在 MMKV，内存中保留一份，会员状态只来自服务端返回的用户信息
 */
object UserInfoManger {

    private const val LOGIN_INFO_KEY = "LOGIN_INFO"

    /**
     * SupervisorJob keeps one failed refresh from cancelling the scope for later ones.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** 当前登录信息，未登录为 null；Kotlin 里既可读 loginInfo，也可调 getLoginInfo() */
    @Volatile
    @get:JvmName("loginInfo")
    var loginInfo: LoginEntity? = null
        /**
         * Only this object assigns it; Volatile makes a value written by a refresh on an IO thread
         * visible to readers on other threads.
         */
        private set

    interface LoginListener {
        fun success()
        fun fail()
    }

    /** 启动时读取保存的登录信息，已登录则静默向服务端刷新用户信息 */
    fun init() {
        // Any parse failure becomes null through runCatching and so reads as logged out.
        loginInfo = runCatching {
            GsonUtils.fromJson(MMKVUtils.get(LOGIN_INFO_KEY, ""), LoginEntity::class.java)
        }.getOrNull()
        if (checkLogin()) checkLoginInfoValid()
    }

    fun getLoginInfo(): LoginEntity? = loginInfo

    fun checkLogin(): Boolean = getToken() != null

    /**
     * is_vip must equal 1 exactly; a missing user_info, a missing vip_info or any other value
     * means not a member.
     */
    fun checkVip(): Boolean = loginInfo?.user_info?.vip_info?.is_vip == 1

    fun getVipType(): String {
        val vipType = loginInfo?.user_info?.vip_info?.vip_type
        return if (checkVip() && !TextUtils.isEmpty(vipType)) vipType!! else "普通用户"
    }

    fun getToken(): String? = loginInfo?.token?.takeIf { it.isNotEmpty() }

    /** 保存登录信息，没有 token 或用户信息时不保存并返回 false */
    fun saveLoginInfo(entity: LoginEntity?): Boolean {
        val userInfo: LoginEntity.UserInfo? = entity?.user_info
        if (entity == null || TextUtils.isEmpty(entity.token) || userInfo == null) return false
        loginInfo = entity
        MMKVUtils.save(LOGIN_INFO_KEY, GsonUtils.toJson(entity))
        return true
    }

    fun clearLoginInfo() {
        loginInfo = null
        MMKVUtils.save(LOGIN_INFO_KEY, "")
    }

    /**
     * 向服务端获取最新的用户信息（会员状态），成功则保存（返回里没有 token 时沿用当前 token）；
     * 回调在 IO 线程
     */
    fun checkLoginInfoValid(listener: LoginListener? = null) {
        val token = getToken()
        if (token == null) {
            listener?.fail()
            return
        }
        scope.launch {
            val saved = try {
                val response = ContextRequestService.apiService.getUserInfo("Bearer $token")
                val data = response.data
                // Success needs code 10000 and a body that saveLoginInfo accepts; a body lacking
                // user_info therefore reports fail.
                response.code == 10000 && data != null &&
                    saveLoginInfo(if (TextUtils.isEmpty(data.token)) data.copy(token = token) else data)
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope ends the coroutine instead of being logged
                // as a failed refresh.
                throw e
            } catch (e: Exception) {
                LogUtils.e("刷新用户信息失败", e)
                false
            }
            if (saved) listener?.success() else listener?.fail()
        }
    }
}

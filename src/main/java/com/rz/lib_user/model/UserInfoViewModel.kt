/*
 * Runs the app's phone-login flows: SMS-code login, one-key login with an access token, sending an
 * SMS code with an optional image captcha, refreshing that captcha, and account log-off. Each
 * network call runs inside requestIO between showLoading and hideLoading. Results reach the UI in
 * two ways: a successful login goes into the phoneLogin StateFlow, while the other outcomes go out
 * on Channels. sendSms and refreshCaptcha share one AtomicBoolean lock, so only one of them is in
 * flight at a time. The one-key helper must be created by initOneKeyLogin first; until then,
 * prepare, check and destroy do nothing.
 */
package com.rz.lib_user.model

import android.app.Application
import android.text.TextUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.lanrania.lib_base.api.ContextRequestService
import com.lanrania.lib_base.entity.LoginEntity
import com.lanrania.lib_base.entity.RefreshCaptchaRequest
import com.lanrania.lib_base.entity.SendCodeRequest
import com.lanrania.lib_base.ext.requestIO
import com.lanrania.lib_base.viewmodel.BaseViewModel
import com.rz.lib_user.entity.SmsCodeResult
import com.rz.lib_user.utils.OneKeyLoginUtils
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * fun：登录相关的ViewModel
 */
class UserInfoViewModel : BaseViewModel() {
    /**
     * Stays null until a login returns code 10000, and both phoneLogin and oneKeyLogin write to
     * it; because a StateFlow skips values equal to its current one, an identical entity does not
     * notify collectors again.
     */
    private val _phoneLogin = MutableStateFlow<LoginEntity?>(null)
    val phoneLogin: StateFlow<LoginEntity?> = _phoneLogin.asStateFlow()   // 对外暴露只读视图（防外部修改）

    /** 短信验证码结果 */
    val smsResult = Channel<SmsCodeResult>(Channel.BUFFERED)

    /** 短信验证码请求锁，防止重复请求 */
    private val isSmsRequesting = AtomicBoolean(false)

    /** 注销账号的结果 */
    var logOffResult = Channel<Boolean>(Channel.CONFLATED)

    /** 登录的结果 */
    var oneKeyLoginResult = Channel<String>(Channel.CONFLATED)

    // ------------------ 一键登录 ------------------
    /** 一键登录的工具类 */
    private var oneKeyLoginUtils: OneKeyLoginUtils? = null

    /**
     *  验证码登录
     *  @param code: 验证码
     *  @param phone: 手机号
     */
    fun phoneLogin(code: String, phone: String) {
        requestIO {
            showLoading()
            val map = hashMapOf<String, Any>()
            map["code"] = code
            map["phone"] = phone
            // type is 1 for SMS-code login and 2 in oneKeyLogin, with the same JSON-body shape.
            map["type"] = 1
            val response = ContextRequestService.apiService.yzmLogin(
                AppUtils.getAppPackageName(), GsonUtils.toJson(map).toRequestBody()
            )
            // Any code other than 10000 is a failure: the message is toasted, loading is hidden
            // and nothing is emitted, so phoneLogin keeps its previous value.
            if (response.code != 10000) {
                ToastUtils.showShort(response.msg)
                hideLoading()
                return@requestIO
            }
            _phoneLogin.emit(response.data)
            LogUtils.d("后台登录返回的信息: ${GsonUtils.toJson(response)}")
            ToastUtils.showShort(response.msg)
            hideLoading()
        }
    }

    /**
     * 一键登录：
     */
    fun oneKeyLogin(token: String) {
        requestIO {
            showLoading()
            val map = hashMapOf<String, Any>()
            map["type"] = 2
            map["access_token"] = token
            val response = ContextRequestService.apiService.alyLogin(
                AppUtils.getAppPackageName(), GsonUtils.toJson(map).toRequestBody()
            )
            // Unlike phoneLogin, the server message is toasted on both success and failure.
            if (response.code == 10000) {
                _phoneLogin.emit(response.data)
            }
            ToastUtils.showShort(response.msg)
            hideLoading()
        }
    }

    /**
     *  发送短信验证码，结果通过 smsResult Channel 送达
     *  @param captchaId 验证码图片id
     *  @param captchaCode 验证码图片code
     */
    fun sendSms(phone: String, captchaId: String? = null, captchaCode: String? = null) {
        // A second call made while a send or refresh is still running returns at once without a
        // request, because this lock is shared with refreshCaptcha.
        if (!isSmsRequesting.compareAndSet(false, true)) return
        requestIO {
            showLoading()
            val result = try {
                val response = ContextRequestService.apiService.sendCode(
                    AppUtils.getAppPackageName(),
                    SendCodeRequest(phone, captchaId, captchaCode)
                )
                when (response.code) {
                    10000 -> SmsCodeResult.Sent(phone)
                    // 需要图片验证码
                    10400 -> {
                        val captcha = response.data
                        if (captcha != null && captcha.captcha_id.isNotBlank() && captcha.captcha_image.isNotBlank()) {
                            SmsCodeResult.CaptchaRequired(phone, captcha)
                        } else {
                            SmsCodeResult.SendFailed("图片验证码加载失败，请重试")
                        }
                    }

                    else -> SmsCodeResult.SendFailed(response.msg)
                }
            } catch (e: CancellationException) {
                // Rethrowing keeps coroutine cancellation from being turned into a SendFailed
                // result, and the finally block still runs.
                throw e
            } catch (e: Exception) {
                LogUtils.e("发送验证码失败", e)
                SmsCodeResult.SendFailed("网络异常，请稍后重试")
            } finally {
                // Releasing the lock on every path, cancellation included, is required; if it were
                // skipped, every later sendSms or refreshCaptcha call would return silently.
                isSmsRequesting.set(false)
                hideLoading()
            }
            // The send happens after the finally block, so the lock is already free when the
            // collector sees CaptchaRequired and can call refreshCaptcha right away.
            smsResult.send(result)
        }
    }

    /**
     * 刷新图形验证码：网络请求在 IO 协程执行，结果通过 smsResult Channel 送达
     *  @param captchaId 验证码图片id
     */
    fun refreshCaptcha(phone: String, captchaId: String) {
        if (!isSmsRequesting.compareAndSet(false, true)) return
        requestIO {
            showLoading()
            val result = try {
                val response = ContextRequestService.apiService.refreshCaptcha(
                    AppUtils.getAppPackageName(),
                    RefreshCaptchaRequest(phone, captchaId)
                )
                // Success needs both code 10000 and a complete captcha; every other case ends as
                // RefreshFailed.
                if (response.code == 10000) {
                    val captcha = response.data
                    if (captcha != null && captcha.captcha_id.isNotBlank() && captcha.captcha_image.isNotBlank()) {
                        SmsCodeResult.CaptchaRefreshed(phone, captcha)
                    } else {
                        SmsCodeResult.RefreshFailed("图片验证码加载失败，请重试")
                    }
                } else {
                    SmsCodeResult.RefreshFailed(response.msg)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                LogUtils.e("刷新图片验证码失败", e)
                SmsCodeResult.RefreshFailed("网络异常，请稍后重试")
            } finally {
                isSmsRequesting.set(false)
                hideLoading()
            }
            smsResult.send(result)
        }
    }

    /**
     * 账号注销：
     *  @param token: 上传登录token ，用于验证
     */
    fun logOff(token: String) {
        requestIO {
            showLoading()
            // The token is passed as a Bearer authorization value.
            val response = ContextRequestService.apiService.logOff("Bearer $token")
            // Only code 10000 yields true; the conflated channel keeps just the latest unread
            // result.
            if (response.code == 10000) {
                logOffResult.send(true)
            } else {
                logOffResult.send(false)
            }

            ToastUtils.showShort(response.msg)
            hideLoading()
        }
    }

    /**
     * 初始化一键登录的SDK
     */
    fun initOneKeyLogin(
        context: Application?,
        authKey: String,
        isHidePrivacyCheckBox: Boolean,
    ) {
        // With an empty key or one starting with "xxxx", no helper is created, and every later
        // one-key call becomes a no-op.
        if (TextUtils.isEmpty(authKey) || authKey.startsWith("xxxx")) return
        // A repeated init keeps the first helper and its listeners until destroyOneKeyLogin clears
        // the field.
        if (oneKeyLoginUtils != null) return
        oneKeyLoginUtils = OneKeyLoginUtils(context, authKey, isHidePrivacyCheckBox)
        this.oneKeyLoginUtils?.setLoadingListener(object : OneKeyLoginUtils.LoadingListener {
            override fun showLoadingView(content: String) {
                showLoading(content)
            }

            override fun hideLoadingView() {
                hideLoading()
            }
        })
        this.oneKeyLoginUtils?.setAuthTokenListener(object : OneKeyLoginUtils.AuthTokenListener {
            // The token is not used to log in here; it is only sent on oneKeyLoginResult, and the
            // send runs inside requestIO because Channel.send suspends.
            override fun authTokenSuccess(accessToken: String) {
                requestIO {
                    oneKeyLoginResult.send(accessToken)
                }
            }

            // Choosing another login method in the SDK screen triggers nothing in this ViewModel.
            override fun clickOtherLogin() {
            }
        })
    }

    /**
     * 预登录
     */
    fun prepareOneKeyLogin() {
        this.oneKeyLoginUtils?.prepareOneKeyLogin()
    }

    /**
     * 销毁一键登录：
     */
    fun destroyOneKeyLogin() {
        this.oneKeyLoginUtils?.destroyOneKeyLogin()
        // Clearing the field lets a later initOneKeyLogin build a fresh helper.
        this.oneKeyLoginUtils = null
    }

    /**
     * 检测当前的环境是否支持该一件登录
     */
    fun checkOneKeyLoginEnv() {
        this.oneKeyLoginUtils?.checkOneKeyLoginEnv()
    }
}

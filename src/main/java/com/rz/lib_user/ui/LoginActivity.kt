/*
 * Runs a phone login screen where the user requests an SMS code, possibly after solving an image
 * captcha, then logs in with the phone number and a six-character code. Clicks pass local checks
 * and then call UserInfoViewModel. Results return on three flows collected in setObserver, which
 * drive the captcha area, the send button's countdown and a loading dialog. activeCaptchaPhone and
 * activeCaptchaId hold the current challenge and are always set and cleared together.
 * isSmsRequesting is raised before each send or refresh call and lowered when the next SMS result
 * arrives.
 */
package com.rz.lib_user.ui

import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Base64
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.lanrania.lib_base.activity.MVVMBaseActivity
import com.lanrania.lib_base.entity.CaptchaEntity
import com.lanrania.lib_base.ext.countDownCoroutines
import com.lanrania.lib_base.upload.GuiYinUploadUtils
import com.lanrania.lib_base.utils.StatusBarUtils
import com.lanrania.lib_base.viewmodel.BaseViewModel
import com.rz.lib_user.R
import com.rz.lib_user.UserInfoManger
import com.rz.lib_user.databinding.ActivityLoginLayoutBinding
import com.rz.lib_user.entity.PrivacyUrlType
import com.rz.lib_user.entity.SmsCodeResult
import com.rz.lib_user.model.UserInfoViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.leefeng.promptlibrary.PromptDialog

class LoginActivity : MVVMBaseActivity<UserInfoViewModel, ActivityLoginLayoutBinding>() {

    /**
     * Created lazily, on the first loading-state emission handled in setObserver.
     */
    private val dialog: PromptDialog by lazy { PromptDialog(this) }

    /**
     * True while the 60-step countdown runs. It keeps tvSms disabled and stops
     * clearCaptchaChallenge from overwriting the countdown text.
     */
    private var isSmsCountingDown = false

    /**
     * While true, requestSmsCode and refreshCaptcha return early and the phone field is disabled,
     * so the phone cannot change under an in-flight request.
     */
    private var isSmsRequesting = false

    /**
     * Phone number the shown captcha was issued for, or null when no challenge is active. A
     * captcha is reused only while the typed phone equals this value.
     */
    private var activeCaptchaPhone: String? = null

    private var activeCaptchaId: String? = null

    override fun createViewModel(): UserInfoViewModel {
        // A provider scoped to this activity returns the same view model across configuration
        // changes.
        return ViewModelProvider(this).get(UserInfoViewModel::class.java)
    }

    override fun createViewBinding(): ActivityLoginLayoutBinding {
        return ActivityLoginLayoutBinding.inflate(layoutInflater)
    }

    override fun initView() {
        StatusBarUtils.setStatusBar(this, "#FFFFFF")
        binding.ivBack.setOnClickListener { finish() }
        // 输入框获得焦点时滚动到短信验证码输入区域。
        binding.edPhone.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) scrollToSmsInput() }
        binding.edSms.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) scrollToSmsInput() }
        binding.edCaptcha.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) scrollToSmsInput() }
        // 手机号变化后让旧图片验证码立即失效，不能让旧 captcha_id 绑定到新手机号继续发送。
        binding.edPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            // Example: a captcha shown for phone A, then the field is edited to read B. The values
            // differ, so the challenge is cleared and the next tap sends a plain request. With no
            // active challenge nothing happens.
            override fun afterTextChanged(s: Editable?) {
                val currentPhone = s?.toString().orEmpty()
                if (activeCaptchaPhone != null && activeCaptchaPhone != currentPhone) {
                    clearCaptchaChallenge()
                }
            }
        })
        // 按钮同时承担“发送短信”和“提交图片验证码”两种作用。
        binding.tvSms.setOnClickListener { requestSmsCode() }
        // 用户可手动刷新同一个 captcha_id 的图片，但不能更换绑定手机号。
        binding.ivCaptcha.setOnClickListener { refreshCaptcha() }
        binding.tvRefreshCaptcha.setOnClickListener { refreshCaptcha() }
        binding.tvLogin.setOnClickListener {
            val mobile = binding.edPhone.text.toString()
            val smsCode = binding.edSms.text.toString()
            if (RegexUtils.isMobileExact(mobile).not()) {
                ToastUtils.showShort("请输入正确的手机号码")
                return@setOnClickListener
            }

            // Only the length is checked here, so any six characters pass.
            if (smsCode.length != 6) {
                ToastUtils.showShort("请输入验证码")
                return@setOnClickListener
            }
            if (binding.imgCheckBox.isChecked.not()) {
                ToastUtils.showShort("请先阅读并勾选相关协议")
                return@setOnClickListener
            }
            // The outcome arrives on model.phoneLogin and is handled in setObserver.
            model.phoneLogin(smsCode, mobile)
        }
        initPrivacy()
    }

    // 延迟滚动到短信验证码输入框底部，使其保持可见。
    private fun scrollToSmsInput() {
        // edSms.bottom is read when the runnable runs, 280 ms later. Each focus gain posts its own
        // scroll.
        binding.scrollContent.postDelayed({
            binding.scrollContent.smoothScrollTo(0, binding.edSms.bottom)
        }, 280)
    }

    // 请求进行中或倒计时中忽略点击。
    private fun requestSmsCode() {
        if (isSmsRequesting || isSmsCountingDown) return
        val mobile = binding.edPhone.text.toString()
        if (RegexUtils.isMobileExact(mobile).not()) {
            ToastUtils.showShort("请输入正确的手机号码")
            return
        }
        if (binding.imgCheckBox.isChecked.not()) {
            ToastUtils.showShort("请先阅读并勾选相关协议")
            return
        }
        // Copied to a local so the null check holds for the call below.
        val captchaId = activeCaptchaId
        // Example: a challenge issued for phone A with A still typed takes the captcha branch. If
        // the field now holds B, or no challenge exists, the else branch drops any challenge and
        // requests a plain send. That send may come back as CaptchaRequired.
        if (captchaId != null && activeCaptchaPhone == mobile) {
            val captchaText = binding.edCaptcha.text.toString().trim()
            if (captchaText.isEmpty()) {
                ToastUtils.showShort("请输入图片验证码")
                return
            }
            setSmsRequesting(true)
            model.sendSms(mobile, captchaId, captchaText)
        } else {
            clearCaptchaChallenge()
            setSmsRequesting(true)
            model.sendSms(mobile)
        }
    }

    // 只允许刷新同一手机号和同一 captcha_id；手机号变化时验证码区会被隐藏。
    private fun refreshCaptcha() {
        // Only an in-flight request blocks a refresh; a running countdown does not.
        if (isSmsRequesting) return
        val mobile = binding.edPhone.text.toString()
        val captchaId = activeCaptchaId
        if (captchaId == null || activeCaptchaPhone != mobile) {
            clearCaptchaChallenge()
            ToastUtils.showShort("请重新获取验证码")
            return
        }
        setSmsRequesting(true)
        model.refreshCaptcha(mobile, captchaId)
    }

    // 请求进行中同时禁用手机号输入框和相关按钮。
    private fun setSmsRequesting(requesting: Boolean) {
        isSmsRequesting = requesting
        binding.edPhone.isEnabled = requesting.not()
        // During a countdown the send button stays disabled even after the request ends.
        binding.tvSms.isEnabled = !requesting && !isSmsCountingDown
        binding.ivCaptcha.isEnabled = requesting.not()
        binding.tvRefreshCaptcha.isEnabled = requesting.not()
    }

    // 图片是后端返回的 base64 字符串；这里只保存当前挑战上下文，成功发送短信后清理。
    private suspend fun showCaptcha(phone: String, captcha: CaptchaEntity) {
        activeCaptchaPhone = phone
        activeCaptchaId = captcha.captcha_id
        binding.captchaContainer.visibility = View.VISIBLE
        // Clears the previous answer so it is never submitted against the new challenge.
        binding.edCaptcha.text?.clear()
        binding.tvSms.text = "验证并发送"
        // Suspends while decoding on Dispatchers.Default. Under collectLatest, a newer SMS result
        // cancels this call here and then sets the image itself.
        val bitmap = decodeCaptchaBitmap(captcha.captcha_image)
        if (bitmap != null) {
            binding.ivCaptcha.setImageBitmap(bitmap)
        } else {
            binding.ivCaptcha.setImageDrawable(null)
            ToastUtils.showShort("图片验证码加载失败，请换一张")
        }
        binding.edCaptcha.requestFocus()
        scrollToSmsInput()
    }

    // 统一关闭图片验证码 UI 和当前 captcha_id，避免旧 captcha_id 在后续请求中被误复用。
    private fun clearCaptchaChallenge() {
        activeCaptchaPhone = null
        activeCaptchaId = null
        binding.captchaContainer.visibility = View.GONE
        binding.edCaptcha.text?.clear()
        binding.ivCaptcha.setImageDrawable(null)
        // During a countdown the label shows the remaining seconds, which this reset would
        // otherwise replace.
        if (isSmsCountingDown.not()) {
            binding.tvSms.text = "获取验证码"
        }
    }

    // 在后台线程解码；失败时返回 null，由调用方提示用户换一张。
    private suspend fun decodeCaptchaBitmap(base64: String) = withContext(Dispatchers.Default) {
        runCatching {
            // Example: "data:image/png;base64,XYZ" becomes "XYZ". With no comma, the second
            // argument makes substringAfter return the whole string.
            val raw = base64.substringAfter(',', base64).trim() // 剥离逗号前的 data URL 前缀。
            // A failed require throws IllegalArgumentException, and runCatching turns it into
            // null. The 2,000,000-character cap bounds the decoding work.
            require(raw.isNotEmpty() && raw.length <= 2_000_000)
            // Malformed base64 throws here, which also yields null. BitmapFactory returns null for
            // bytes it cannot decode, and the caller handles that the same way.
            val bytes = Base64.decode(raw, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }.getOrNull()
    }

    // 短信发送成功后才进入 60 秒冷却；验证码错误或刷新只更新图片和输入框状态。
    private fun startSmsCountdown() {
        // Set first so that setSmsRequesting and clearCaptchaChallenge keep the button disabled
        // and its countdown label intact.
        isSmsCountingDown = true
        binding.tvSms.isEnabled = false
        // Sixty is passed as the count. onTick restyles the button on every tick, and onFinish
        // restores the enabled style and default label.
        countDownCoroutines(
            60,
            lifecycleScope,
            onTick = { time ->
                binding.tvSms.apply {
                    setBackgroundResource(R.drawable.shape_login_confirm_un_sel_bg)
                    text = "(${time}s)"
                    setTextColor(Color.parseColor("#AA966A"))
                }
            },
            onFinish = {
                isSmsCountingDown = false
                binding.tvSms.apply {
                    isEnabled = true
                    setBackgroundResource(R.drawable.shape_login_confirm_sel_bg)
                    setTextColor(Color.WHITE)
                    text = "获取验证码"
                }
            }
        )
    }

    private fun initPrivacy() {
        val privacyStr = "我已仔细阅读并同意《用户隐私政策》和《用户服务协议》"
        val style = SpannableString(privacyStr)
        // Span ends are exclusive, so 9 to 17 covers the first bracketed title with both brackets
        // and leaves the connector at index 17 plain.
        style.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#FF9C42")
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                PrivacyActivity.start(
                    this@LoginActivity,
                    PrivacyUrlType.USER_SERVICE
                )
            }
        }, 9, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Runs from index 18 to the end of the string, covering the second bracketed title.
        style.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#FF9C42")
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                PrivacyActivity.start(this@LoginActivity, PrivacyUrlType.USER_PRIVACY)
            }
        }, 18, style.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.contentSecondary.text = style
        // A transparent highlight hides the highlight LinkMovementMethod draws on the tapped span.
        binding.contentSecondary.highlightColor = Color.TRANSPARENT
        // Without this movement method the ClickableSpans never receive taps.
        binding.contentSecondary.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun initData() {
        setObserver()
    }

    private fun setObserver() {
        lifecycleScope.launch {
            launch {
                // filterNotNull skips null values, so only real login results are handled. On a
                // successful save, registerAction runs before the screen finishes; otherwise the
                // user stays and may retry.
                model.phoneLogin.filterNotNull().collectLatest { entity ->
                    if (UserInfoManger.saveLoginInfo(entity)) {
                        GuiYinUploadUtils.registerAction(this@LoginActivity, application)
                        finish()
                    } else ToastUtils.showShort("登录信息异常，请重试")
                }
            }
            launch {
                // receiveAsFlow hands each channel result to this collector once. Lowering the
                // requesting flag first re-enables the inputs for every outcome, including
                // failures.
                model.smsResult.receiveAsFlow().collectLatest { result ->
                    setSmsRequesting(false)
                    when (result) {
                        // 发送成功后才进入倒计时，图片验证码错误不占用短信冷却。
                        is SmsCodeResult.Sent -> {
                            clearCaptchaChallenge()
                            ToastUtils.showShort("验证码已发送")
                            startSmsCountdown()
                        }
                        // 用最新挑战替换旧图片和 captcha_id。
                        is SmsCodeResult.CaptchaRequired -> showCaptcha(result.phone, result.captcha)
                        is SmsCodeResult.CaptchaRefreshed -> showCaptcha(result.phone, result.captcha)
                        is SmsCodeResult.SendFailed -> {
                            // The challenge is kept, so the user retypes an answer for the same
                            // captcha_id instead of getting a new image.
                            binding.edCaptcha.text?.clear()
                            ToastUtils.showShort(result.message)
                        }
                        is SmsCodeResult.RefreshFailed -> ToastUtils.showShort(result.message)
                    }
                }
            }
            launch {
                // Any status other than LOADING_SHOW dismisses the dialog at once.
                model.loadingState.collectLatest { loadingData ->
                    // 1001 表示加载中
                    when (loadingData.status) {
                        BaseViewModel.LOADING_SHOW -> dialog.showLoading("加载中")
                        else -> dialog.dismissImmediately()
                    }
                }
            }
        }
    }

}

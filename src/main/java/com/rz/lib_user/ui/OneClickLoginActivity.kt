/*
 * Drives one-click phone login. The agreement checkbox gates it: checking the box prefetches the
 * number, and the login button initialises one-click login and checks the environment. Results
 * come back through three view-model flows collected in setObserver. The loading state drives the
 * dialog, a token triggers oneKeyLogin, and a login entity is saved before the page closes. The
 * one-click session is released in onDestroy.
 */
package com.rz.lib_user.ui

import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.lanrania.lib_base.activity.MVVMBaseActivity
import com.lanrania.lib_base.mmkv.MMKVUtils
import com.lanrania.lib_base.utils.AppConstantUtils
import com.lanrania.lib_base.utils.StatusBarUtils
import com.rz.lib_user.databinding.ActivityOneClickLoginLayoutBinding
import com.rz.lib_user.entity.PrivacyUrlType
import com.rz.lib_user.model.UserInfoViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import me.leefeng.promptlibrary.PromptDialog

/**
 *  描述: 一键登录获取用户信息
 */
class OneClickLoginActivity : MVVMBaseActivity<UserInfoViewModel, ActivityOneClickLoginLayoutBinding>() {
    /**
     * It is created on first use and is internal, so the handleLoadingState extension can show and
     * dismiss it.
     */
    internal val dialog by lazy { PromptDialog(this) }

    override fun createViewModel() = UserInfoViewModel()

    override fun createViewBinding() = ActivityOneClickLoginLayoutBinding.inflate(layoutInflater)

    override fun initView() {
        StatusBarUtils.setStatusBar(this, "#FFFFFF")
        binding.apply {

            ivBack.setOnClickListener { finish() }
            //其他登录方式
            tvOtherLogin.setOnClickListener {
                startActivity(Intent(this@OneClickLoginActivity, LoginActivity::class.java))
                // Finishing here means leaving LoginActivity won't return to this page.
                finish()
            }
            //一键登录
            tvLogin.setOnClickListener {
                // Login needs agreement first, so an unchecked box stops this button before any
                // initialisation.
                if (!imgCheckBox.isChecked) {
                    ToastUtils.showShort("请先阅读并勾选相关协议")
                    return@setOnClickListener
                }
                // Initialises again before each check, so this path does not depend on the
                // checkbox listener or initData having prefetched.
                model.initOneKeyLogin(application, AppConstantUtils.getAliAuthKey(), false)
                model.checkOneKeyLoginEnv()
            }
            //隐私协议勾选
            imgCheckBox.setOnCheckedChangeListener { _, isCheck ->
                if (isCheck) {
                    // Only checking the box starts the prefetch; unchecking it does nothing.
                    prepareOneKeyLogin()
                }
            }
        }
        initPrivacy()
    }

    private fun initPrivacy() {
        val spannableString = SpannableString("我已仔细阅读并同意《用户隐私政策》和《用户服务协议》")
        val userService = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                //设置文本的颜色
                ds.color = Color.parseColor("#FF9C42")
                //去掉下划线
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                PrivacyActivity.start(this@OneClickLoginActivity, PrivacyUrlType.USER_SERVICE)
            }
        }
        // Indices 9 to 17 cover the first bracketed title, 《 through 》. The end is exclusive, so 和
        // at index 17 stays plain.
        spannableString.setSpan(userService, 9, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val userPrivacy = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#FF9C42")
                ds.isUnderlineText = false

            }

            override fun onClick(widget: View) {
                PrivacyActivity.start(this@OneClickLoginActivity, PrivacyUrlType.USER_PRIVACY)
            }
        }
        // Runs from the second 《 at index 18 to the string's end at 26, so the closing 》 is
        // included.
        spannableString.setSpan(userPrivacy, 18, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.contentSecondary.text = spannableString
        //去掉背景色
        binding.contentSecondary.highlightColor = Color.TRANSPARENT
        //允许富文本可点击
        binding.contentSecondary.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun initData() {
        // Observers are attached before any prefetch, so the view model's responses already have
        // collectors.
        setObserver()
        //如果已经显示过隐私协议   无需再次点击
        if (MMKVUtils.get("FIRST_SHOW_PRIVACY", false)) {
            // If the stored flag is true, prefetching starts at once instead of waiting for the
            // checkbox; the default of false skips it.
            prepareOneKeyLogin()
        }
    }

    //获取预取号数据
    private fun prepareOneKeyLogin() {
        model.initOneKeyLogin(application, AppConstantUtils.getAliAuthKey(), false)
        model.prepareOneKeyLogin()
    }

    private fun setObserver() {
        // lifecycleScope cancels all three collectors when the Activity is destroyed.
        lifecycleScope.launch {
            launch { model.loadingState.collectLatest { handleLoadingState(it) } }
            // receiveAsFlow hands each token from the channel to one collector exactly once, so a
            // token is never replayed.
            launch { model.oneKeyLoginResult.receiveAsFlow().collectLatest { handleOneKeyToken(it) } }
            // Null values are skipped, so handleLoginResult only receives a real entity.
            launch { model.phoneLogin.filterNotNull().collectLatest { handleLoginResult(it) } }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the one-click login session after the base teardown has run.
        model.destroyOneKeyLogin()
    }
}

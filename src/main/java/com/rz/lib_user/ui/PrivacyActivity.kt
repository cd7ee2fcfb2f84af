/*
 * Displays an agreement page in a WebView. The companion start function turns a PrivacyUrlType
 * into a URL and a title and passes them, with a record flag, as Intent extras. initData reads the
 * extras back, loads the URL and sets the title. When the flag is set, it stores a first-open
 * marker in MMKV and attaches a scroll listener that stores a second marker once the page reaches
 * its bottom. System back and the back icon both go through one dispatcher callback, which steps
 * back through WebView history before finishing. The WebView is paused, resumed and destroyed
 * along with the activity.
 */
package com.rz.lib_user.ui

import android.content.Context
import android.content.Intent
import androidx.activity.addCallback
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.lanrania.lib_base.activity.BaseActivity
import com.lanrania.lib_base.channel.ChannelUtils
import com.lanrania.lib_base.mmkv.MMKVUtils
import com.lanrania.lib_base.utils.StatusBarUtils
import com.rz.lib_user.databinding.ActivityPrivacyLayoutBinding
import com.rz.lib_user.entity.PrivacyUrlType

class PrivacyActivity : BaseActivity<ActivityPrivacyLayoutBinding>() {

    /**
     * Makes the bottom check fire only once per activity instance, so the log line and the MMKV
     * lookup run once even though scroll events keep arriving.
     */
    private var hasReachedBottom = false

    companion object {
        const val PRIVACY_URL = "PRIVACY_URL"
        const val PRIVACY_TITLE = "PRIVACY_TITLE"
        const val PRIVACY_KEY = "PRIVACY_KEY"

        /**
         * For USER_SERVICE, the URL is built from the app package name and a file suffix chosen by
         * the first channel check that matches; the else branch reuses the first suffix. The other
         * two types take the url stored on the enum entry. isRecordKey defaults to false, so
         * callers must opt in to the MMKV markers.
         */
        fun start(context: Context, type: PrivacyUrlType, isRecordKey: Boolean=false) {
            val url: String
            val title: String
            when(type){
                PrivacyUrlType.USER_SERVICE -> {
                    url = when{
                        ChannelUtils.isHwChannel() -> "https://privacy.host.example/privacy_policy/prod/"+AppUtils.getAppPackageName()+"/" +
                                AppUtils.getAppPackageName()+"-3.html"
                        ChannelUtils.isOppoChannel() -> "https://privacy.host.example/privacy_policy/prod/"+AppUtils.getAppPackageName()+"/" +
                                AppUtils.getAppPackageName()+"-4.html"
                        ChannelUtils.isVivoChannel() -> "https://privacy.host.example/privacy_policy/prod/"+AppUtils.getAppPackageName()+"/" +
                                AppUtils.getAppPackageName()+"-5.html"
                        ChannelUtils.isRongyaoChannel() -> "https://privacy.host.example/privacy_policy/prod/"+AppUtils.getAppPackageName()+"/" +
                                AppUtils.getAppPackageName()+"-6.html"
                        ChannelUtils.isXmChannel() -> "https://privacy.host.example/privacy_policy/prod/"+AppUtils.getAppPackageName()+"/" +
                                AppUtils.getAppPackageName()+"-7.html"
                        else -> "https://privacy.host.example/privacy_policy/prod/"+AppUtils.getAppPackageName()+"/" +
                                AppUtils.getAppPackageName()+"-3.html"

                    }
                    title = "用户隐私协议"
                }
                PrivacyUrlType.USER_PRIVACY -> {
                    url = PrivacyUrlType.USER_PRIVACY.url
                    title = "用户服务协议"
                }
                PrivacyUrlType.VIP_BUY_PRIVACY -> {
                    url = PrivacyUrlType.VIP_BUY_PRIVACY.url
                    title = "会员购买协议"
                }
            }
            val intent = Intent(context, PrivacyActivity::class.java)
            intent.putExtra(PRIVACY_URL, url)
            intent.putExtra(PRIVACY_TITLE, title)
            intent.putExtra(PRIVACY_KEY, isRecordKey)
            context.startActivity(intent)
        }
    }

    override fun createViewBinding(): ActivityPrivacyLayoutBinding = ActivityPrivacyLayoutBinding.inflate(
        layoutInflater
    )

    override fun initView() {
        StatusBarUtils.setStatusBar(this, "#FFFFFF")
        // Registering with this activity as owner ties the callback to its lifecycle. The callback
        // is enabled, so it catches every back press, and finish is reached only through
        // handleBack.
        onBackPressedDispatcher.addCallback(this) {
            handleBack()
        }

        binding.ivBack.setOnClickListener {
            // Sends the icon through the dispatcher so it behaves exactly like system back,
            // walking WebView history first.
            onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun initData() {
        initExtra()
    }

    private fun initExtra() {
        intent.getStringExtra(PRIVACY_URL)?.let {
            binding.webView.loadUrl(it)
        }
        intent.getStringExtra(PRIVACY_TITLE)?.let {
            binding.tvTitle.text = it
        }
        // The marker is written only the first time a flagged open happens and stays true
        // afterwards. Unflagged opens never attach the scroll listener, so they can never set the
        // bottom marker.
        if(intent.getBooleanExtra(PRIVACY_KEY, false)){
            if(!MMKVUtils.get("FIRST_OPEN_PRIVACY", false)){
                MMKVUtils.save("FIRST_OPEN_PRIVACY", true)
            }
            setupWebViewScrollBottomListener()
        }


    }

    private fun handleBack() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        binding.webView.onResume()
    }

    override fun onPause() {
        super.onPause()
        binding.webView.onPause()
    }

    /**
     * Stops loading, turns off JavaScript, clears history and the view, detaches child views and
     * then destroys the WebView, all before super.onDestroy.
     */
    override fun onDestroy() {
        binding.webView.apply {
            stopLoading()
            settings.javaScriptEnabled = false
            clearHistory()
            clearView()
            removeAllViews()
            destroy()
        }
        super.onDestroy()
    }
    private val THRESHOLD_PX = 20 // 底部增加阈值的像素，滑动时只要滑到距离底部20像素的范围就算到底
    private fun setupWebViewScrollBottomListener() {

        // A ViewTreeObserver scroll listener fires for scrolling anywhere in the view tree, so
        // each call reads the WebView's own scrollY and height again.
        binding.webView.viewTreeObserver.addOnScrollChangedListener {
            val scrollY = binding.webView.scrollY
            val webViewHeight = binding.webView.height

            // 获取网页的内容高度（考虑缩放）
            val contentHeight = binding.webView.contentHeight * binding.webView.scale

            // 判断是否已经接近或到达底部
            val remain = contentHeight - scrollY - webViewHeight

            // Example: contentHeight 1000 at scale 2.0 gives 2000. With a height of 800, scrollY
            // 1185 leaves 15, which is within 20 and counts as the bottom; scrollY 1170 leaves 30,
            // which does not.
            if(remain <= THRESHOLD_PX && !hasReachedBottom) {
                hasReachedBottom = true
                LogUtils.d("PrivacyActivity滑动到底部")
                if(!MMKVUtils.get("FIRST_OPEN_PRIVACY_BOTTOM", false)){
                    MMKVUtils.save("FIRST_OPEN_PRIVACY_BOTTOM", true)
                }
            }
        }
    }
}

/*
 * Fills the about page from app data: the name, version and company name come from utility
 * lookups, and the description embeds the app name. Taps either close the page or open
 * PrivacyActivity with a document type.
 */
package com.rz.lib_user.ui

import com.blankj.utilcode.util.AppUtils
import com.lanrania.lib_base.activity.BaseActivity
import com.lanrania.lib_base.utils.AppConstantUtils
import com.lanrania.lib_base.utils.StatusBarUtils
import com.rz.lib_user.databinding.ActivityAboutUsLayoutBinding
import com.rz.lib_user.entity.PrivacyUrlType

class AboutUsActivity : BaseActivity<ActivityAboutUsLayoutBinding>() {
    override fun createViewBinding() = ActivityAboutUsLayoutBinding.inflate(layoutInflater)

    override fun initView() {
        StatusBarUtils.setStatusBar(this, "#FFFFFF")

        binding.apply {
            val appName = AppUtils.getAppName()
            tvAppName.text = appName
            // The name is read once, so the title and the description always show the same value.
            tvAppDesc.text = "感谢使用${appName}，我们会持续优化产品体验，为你提供稳定、便捷的服务。"
            tvAppVersion.text = AppUtils.getAppVersionName()
            tvCompanyName.text = AppConstantUtils.getCompanyName()
            // Tapping the content image only closes this page.
            ivContent.setOnClickListener { finish() }
            tvUserService.setOnClickListener { PrivacyActivity.start(this@AboutUsActivity, PrivacyUrlType.USER_PRIVACY) }
            tvPrivacyPolicy.setOnClickListener { PrivacyActivity.start(this@AboutUsActivity, PrivacyUrlType.USER_SERVICE) }
        }

    }

    /**
     * Nothing to load here, because initView sets all content at once.
     */
    override fun initData() {

    }
}

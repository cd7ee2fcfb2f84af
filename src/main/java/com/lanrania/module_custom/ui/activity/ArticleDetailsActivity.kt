/*
 * Shows one article in a WebView. start() puts the caller's JSON string into the launching intent
 * under the "json" key. initView parses that string with Gson into an ArticleEntityItem, puts its
 * title in the header, and loads its url. The caller must therefore pass JSON shaped like
 * ArticleEntityItem.
 */
package com.lanrania.module_custom.ui.activity

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.GsonUtils
import com.gyf.immersionbar.ImmersionBar
import com.lanrania.lib_base.activity.BaseActivity
import com.lanrania.module_custom.databinding.ActivityArticleDetailsLayoutBinding
import com.lanrania.module_custom.entity.ArticleEntityItem

class ArticleDetailsActivity : BaseActivity<ActivityArticleDetailsLayoutBinding>() {

    companion object {
        fun start(activity: FragmentActivity, json: String) {
            val intent = Intent(activity, ArticleDetailsActivity::class.java)
            intent.putExtra("json", json)
            activity.startActivity(intent)
        }
    }

    override fun createViewBinding(): ActivityArticleDetailsLayoutBinding {
        return ActivityArticleDetailsLayoutBinding.inflate(layoutInflater)
    }

    override fun initView() {
        ImmersionBar.with(this, false).statusBarDarkFont(true).init()
        binding.apply {
            ivBack.setOnClickListener { finish() }

            // Reads the same "json" key that start() writes, so launching by any other route must
            // supply that extra.
            val entity = GsonUtils.fromJson(intent.getStringExtra("json"), ArticleEntityItem::class.java)
            tvTitle.text = entity.title
            webView.loadUrl(entity.url)
        }
    }

    override fun initData() {
    }
}

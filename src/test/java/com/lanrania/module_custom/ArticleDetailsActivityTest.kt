/*
 * Opens the article page with a JSON extra and checks that it shows the title, loads the URL in
 * its WebView, and closes on back.
 */
package com.lanrania.module_custom

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.lanrania.module_custom.ui.activity.ArticleDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ArticleDetailsActivityTest {

    @Test
    fun showsTheArticleFromItsJsonAndBackCloses() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ArticleDetailsActivity::class.java)
            .putExtra("json", """{"title":"如何连接U盘","url":"https://example.org/guide"}""")
        val activity = Robolectric.buildActivity(ArticleDetailsActivity::class.java, intent).setup().get()
        assertEquals("如何连接U盘", activity.binding.tvTitle.text.toString())
        // The shadow WebView records the last URL passed to loadUrl.
        assertEquals("https://example.org/guide", shadowOf(activity.binding.webView).lastLoadedUrl)
        activity.binding.ivBack.performClick()
        assertTrue(activity.isFinishing)
    }
}

/*
 * Tests PrivacyActivity launched through its own start helper, so the intent extras are the ones
 * the app sends. It checks the title and loaded URL for each agreement type. It also checks that
 * the back arrow walks the WebView history before closing. Finally, it checks that the record flag
 * saves two MMKV keys: one when the page opens and one when it is scrolled to its end.
 */
package com.rz.lib_user.ui

import android.app.Activity
import android.content.Intent
import android.view.ViewTreeObserver
import android.webkit.WebView
import com.lanrania.lib_base.mmkv.MMKVUtils
import com.rz.lib_user.entity.PrivacyUrlType
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivacyActivityTest {

    @Before
    fun setUp() {
        MMKV.initialize(RuntimeEnvironment.getApplication())
    }

    /** Opens the page the way the app does, from another screen. */
    private fun open(type: PrivacyUrlType, isRecordKey: Boolean): PrivacyActivity {
        // A plain Activity acts as the caller; the intent it starts is captured and replayed into
        // a newly built PrivacyActivity.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        PrivacyActivity.start(from, type, isRecordKey)
        val intent: Intent = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(PrivacyActivity::class.java, intent).setup().get()
    }

    @Test
    fun eachAgreementOpensItsPageWithItsTitle() {
        val pages = mapOf(
            PrivacyUrlType.USER_SERVICE to "用户隐私协议",
            PrivacyUrlType.USER_PRIVACY to "用户服务协议",
            PrivacyUrlType.VIP_BUY_PRIVACY to "会员购买协议"
        )
        for ((type, title) in pages) {
            val page = open(type, false)
            assertEquals(title, page.binding.tvTitle.text.toString())
            val url = shadowOf(page.binding.webView).lastLoadedUrl
            // The USER_SERVICE address is checked only by its prefix and its -3.html suffix, while
            // the other types must load type.url unchanged.
            if (type == PrivacyUrlType.USER_SERVICE) {
                assertTrue(url, url.startsWith("https://privacy.host.example/privacy_policy/prod/") && url.endsWith("-3.html"))
            } else {
                assertEquals(type.url, url)
            }
        }
        // With isRecordKey false for every open, the open key must stay unset.
        assertFalse(MMKVUtils.get("FIRST_OPEN_PRIVACY", false))
    }

    @Test
    fun backStepsThroughThePageHistoryBeforeClosing() {
        val page = open(PrivacyUrlType.USER_PRIVACY, false)
        val web = shadowOf(page.binding.webView)
        // Two history entries let the WebView go back, so the back arrow is expected to call
        // goBack once instead of finishing.
        web.pushEntryToHistory(PrivacyUrlType.USER_PRIVACY.url)
        web.pushEntryToHistory("https://privacy.host.example/privacy_policy/prod/more.html")

        page.binding.ivBack.performClick()
        assertEquals(1, web.goBackInvocations)
        assertFalse(page.isFinishing)

        // The dispatcher's back path is expected to finish the page even with the history pushed
        // above.
        page.onBackPressedDispatcher.onBackPressed()
        assertTrue(page.isFinishing)
    }

    @Test
    fun recordKeysAreSavedWhenAsked() {
        val page = open(PrivacyUrlType.USER_SERVICE, true)
        assertTrue(MMKVUtils.get("FIRST_OPEN_PRIVACY", false))
        assertFalse(MMKVUtils.get("FIRST_OPEN_PRIVACY_BOTTOM", false))

        // the page is scrolled to its end (an empty page's end is its top)
        val webView: WebView = page.binding.webView
        // dispatchOnScrollChanged is not public, so reflection is used; invoking it fires the
        // observer's scroll listeners as a real scroll would.
        val dispatch = ViewTreeObserver::class.java.getDeclaredMethod("dispatchOnScrollChanged")
        dispatch.isAccessible = true
        dispatch.invoke(webView.viewTreeObserver)
        assertTrue(MMKVUtils.get("FIRST_OPEN_PRIVACY_BOTTOM", false))
    }
}

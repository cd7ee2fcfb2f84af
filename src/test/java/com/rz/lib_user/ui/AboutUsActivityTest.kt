/*
 * Robolectric test that builds the about screen and checks that its name and description come from
 * the application label. It then clicks each agreement row and checks the intent that row starts,
 * and finally clicks the content image to check that the screen closes.
 */
package com.rz.lib_user.ui

import com.rz.lib_user.entity.PrivacyUrlType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutUsActivityTest {

    @Test
    fun showsTheAppAndOpensBothAgreements() {
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        // The expected name is read from the manifest label resource rather than written into the
        // test, so the check follows whatever label the build carries.
        val appName = about.getString(about.applicationInfo.labelRes)
        assertEquals(appName, about.binding.tvAppName.text.toString())
        assertTrue(about.binding.tvAppDesc.text.contains("感谢使用$appName"))

        about.binding.tvUserService.performClick()
        // nextStartedActivity removes the intent it returns, so each click is followed by exactly
        // one read to keep clicks and intents paired.
        val service = shadowOf(about).nextStartedActivity
        assertEquals(PrivacyUrlType.USER_PRIVACY.url, service.getStringExtra(PrivacyActivity.PRIVACY_URL))
        assertEquals("用户服务协议", service.getStringExtra(PrivacyActivity.PRIVACY_TITLE))

        about.binding.tvPrivacyPolicy.performClick()
        assertEquals("用户隐私协议", shadowOf(about).nextStartedActivity.getStringExtra(PrivacyActivity.PRIVACY_TITLE))

        about.binding.ivContent.performClick()
        assertTrue(about.isFinishing)
    }
}

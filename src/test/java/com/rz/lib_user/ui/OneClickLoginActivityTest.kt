/*
 * Tests the one-click sign-in screen. Without the agreement ticked, login is refused with a toast.
 * With it ticked, the sign-in is expected to fail under Robolectric, show an unavailability toast,
 * close its loading dialog and leave the screen open. The second test opens both agreement links
 * and then the switch to SMS login. setUp gives the package a metadata key before AppConstantUtils
 * is initialized.
 */
package com.rz.lib_user.ui

import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import com.lanrania.lib_base.utils.AppConstantUtils
import com.rz.lib_user.latestToast
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OneClickLoginActivityTest {

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        MMKV.initialize(app)
        // a build that carries its one-click sign-in key
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("ALI_AUTH_KEY", "test-auth-key") }
        AppConstantUtils.init(app)
    }

    @Test
    fun theRefusedSignInIsToldAndItsLoadingHidden() {
        val screen = Robolectric.buildActivity(OneClickLoginActivity::class.java).setup().get()
        screen.binding.tvLogin.performClick()
        assertEquals("请先阅读并勾选相关协议", latestToast())

        screen.binding.imgCheckBox.isChecked = true
        screen.binding.tvLogin.performClick()
        // Idling lets the posted failure handling run before the toast and dialog are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("一键登录当前不可用，未开启移动网络或其他问题", latestToast())
        // The latest dialog is the loading dialog: it must exist, so it was created, yet no longer
        // be showing.
        val loading = ShadowDialog.getLatestDialog()
        assertNotNull(loading)
        assertFalse(loading.isShowing)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun otherLoginAndTheAgreementLinksOpenTheirScreens() {
        val screen = Robolectric.buildActivity(OneClickLoginActivity::class.java).setup().get()
        val text = screen.binding.contentSecondary.text as Spanned
        // The assertion expects the privacy link's span first and the service link's span second.
        val titles = text.getSpans(0, text.length, ClickableSpan::class.java).map { span ->
            span.onClick(screen.binding.contentSecondary)
            shadowOf(screen).nextStartedActivity.getStringExtra(PrivacyActivity.PRIVACY_TITLE)
        }
        assertEquals(listOf("用户隐私协议", "用户服务协议"), titles)

        screen.binding.tvOtherLogin.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // The other-login button both starts LoginActivity and finishes the one-click screen.
        assertTrue(screen.isFinishing)
    }
}

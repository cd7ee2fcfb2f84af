/*
 * Drives the SMS sign-in screen against the shared test server. A malformed number is rejected,
 * and a valid number with the agreement ticked brings up an image captcha. That captcha can be
 * refreshed and is dropped when the number changes. The solved captcha sends an SMS and starts a
 * 60-second countdown, after which a wrong code is refused and the server's code signs in and
 * closes the screen. A second test clicks each link span in the agreement text and checks the page
 * title that span opens.
 */
package com.rz.lib_user.ui

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import appserver.TestAppServer
import com.rz.lib_user.UserInfoManger
import com.rz.lib_user.waitUntil
import com.rz.lib_user.latestToast
import com.tencent.mmkv.MMKV
import java.time.Duration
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
class LoginActivityTest {
    /**
     * The server is a shared singleton; its captchaCode and smsCode lookups let the test read the
     * codes it issued instead of guessing them.
     */
    private val server = TestAppServer.server

    @Before
    fun setUp() {
        MMKV.initialize(RuntimeEnvironment.getApplication())
        // Clearing the saved login makes each test start as a guest, which the final checkLogin
        // assertions rely on.
        UserInfoManger.clearLoginInfo()
    }

    /**
     * Reads the private activeCaptchaId field by reflection; the test expects it to be non-null
     * once the captcha row is shown and unchanged across a refresh.
     */
    private fun LoginActivity.captchaId() =
        LoginActivity::class.java.getDeclaredField("activeCaptchaId").apply { isAccessible = true }.get(this) as String?

    @Test
    fun signsInWithTheSmsCodeAfterTheCaptcha() {
        val phone = "13700137001"
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val b = screen.binding
        // Ten digits, one fewer than the number used later, so the click is expected to stop at
        // the phone-format toast.
        b.edPhone.setText("1370013700")
        b.tvSms.performClick()
        assertEquals("请输入正确的手机号码", latestToast())

        b.edPhone.setText(phone)
        b.imgCheckBox.isChecked = true
        b.tvSms.performClick()
        // the image is decoded off the main thread, after the captcha row shows
        waitUntil { b.ivCaptcha.drawable != null }
        assertEquals(View.VISIBLE, b.captchaContainer.visibility)
        assertEquals("验证并发送", b.tvSms.text.toString())
        val captchaId = screen.captchaId()!!

        // a new image for the same challenge
        b.edCaptcha.setText("12")
        b.tvRefreshCaptcha.performClick()
        waitUntil { b.tvRefreshCaptcha.isEnabled }
        // A refresh keeps the same challenge id but is expected to clear whatever answer was
        // typed.
        assertEquals(captchaId, screen.captchaId())
        assertEquals("", b.edCaptcha.text.toString())

        // another number drops the challenge
        b.edPhone.setText("13700137002")
        assertEquals(View.GONE, b.captchaContainer.visibility)
        assertEquals("获取验证码", b.tvSms.text.toString())

        b.edPhone.setText(phone)
        b.tvSms.performClick()
        waitUntil { b.captchaContainer.visibility == View.VISIBLE }
        b.edCaptcha.setText(server.captchaCode(screen.captchaId()!!))
        b.tvSms.performClick()
        // Waits for both the server to have issued a code and the button to switch to its
        // countdown form, since sending completes off the main thread.
        waitUntil { server.smsCode(phone) != null && b.tvSms.text.startsWith("(") }
        assertEquals("(60s)", b.tvSms.text.toString())
        assertFalse(b.tvSms.isEnabled)
        assertEquals(View.GONE, b.captchaContainer.visibility)
        // Idling 58 of the 60 seconds must leave the button disabled; 3 more seconds makes 61,
        // past the end, so the label and enabled state come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58))
        assertFalse(b.tvSms.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("获取验证码", b.tvSms.text.toString())
        assertTrue(b.tvSms.isEnabled)

        // A code the server did not issue, so sign-in must fail and the login must stay cleared.
        b.edSms.setText("000000")
        b.tvLogin.performClick()
        waitUntil { latestToast() == "验证码错误" }
        assertFalse(UserInfoManger.checkLogin())

        b.edSms.setText(server.smsCode(phone))
        b.tvLogin.performClick()
        waitUntil { screen.isFinishing }
        assertEquals(phone, UserInfoManger.getLoginInfo()!!.user_info.phone)
    }

    @Test
    fun theAgreementLinksOpenTheirPages() {
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val text = screen.binding.contentSecondary.text as Spanned
        // Each clickable span is paired with the text it covers and the title of the page its
        // click starts; the assertion expects the privacy link first and the service link second.
        val titles = text.getSpans(0, text.length, ClickableSpan::class.java).map { span ->
            val link = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString()
            span.onClick(screen.binding.contentSecondary)
            link to shadowOf(screen).nextStartedActivity.getStringExtra(PrivacyActivity.PRIVACY_TITLE)
        }
        assertEquals(listOf("《用户隐私政策》" to "用户隐私协议", "《用户服务协议》" to "用户服务协议"), titles)
    }
}

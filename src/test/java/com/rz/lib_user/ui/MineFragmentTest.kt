/*
 * Hosts MineFragment in a bare FragmentActivity and checks the user block for a guest, a signed-in
 * user and a lifetime member. It also checks that the block hides when the server config turns
 * payment off, and what each settings row does. Sign-in and the membership purchase go through
 * helpers against the test server. After each change to the saved login, the host is paused and
 * resumed before the text is checked again. setUp turns the pay switches on and clears the login,
 * so each test starts as a guest with the user block enabled.
 */
package com.rz.lib_user.ui

import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import appserver.TestAppServer
import com.lanrania.lib_base.SwitchConfigUtils
import com.rz.lib_user.UserInfoManger
import com.rz.lib_user.buyLifetimeMembership
import com.rz.lib_user.latestToast
import com.rz.lib_user.paySwitchesOn
import com.rz.lib_user.signIn
import com.rz.lib_user.ui.feedback.FeedbackActivity
import com.rz.lib_user.ui.vip.VipActivity
import com.rz.lib_user.waitUntil
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {

    @Before
    fun setUp() {
        MMKV.initialize(RuntimeEnvironment.getApplication())
        UserInfoManger.clearLoginInfo()
        paySwitchesOn()
    }

    /**
     * commitNow attaches the fragment synchronously, and idling the main looper then runs posted
     * work such as list layout before any assertion. The controller is returned so tests can pause
     * and resume the host and read its started intents.
     */
    private fun showMine(): Pair<ActivityController<FragmentActivity>, MineFragment> {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val mine = MineFragment()
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, mine).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return host to mine
    }

    /**
     * The !! fails the test if the started intent carries no explicit component.
     */
    private fun nextScreen(host: ActivityController<FragmentActivity>) =
        shadowOf(host.get()).nextStartedActivity.component!!.className

    @Test
    fun theUserBlockShowsTheGuestTheUserAndTheMember() {
        val (host, mine) = showMine()
        val binding = mine.binding
        // 0xFF151515 is an opaque ARGB color; the literal is a Long because it exceeds Int range,
        // so toInt() is needed to compare with ColorDrawable.color.
        assertEquals(0xFF151515.toInt(), (binding.bg.background as ColorDrawable).color)
        assertEquals("游客状态 请登录", binding.tvLoginStatusTip.text.toString())
        binding.clUserInfo.performClick()
        assertEquals(OneClickLoginActivity::class.java.name, nextScreen(host))
        // A guest's tap both opens one-click login and repeats the guest prompt as a toast.
        assertEquals("游客状态 请登录", latestToast())

        val login = signIn("13900137001")
        UserInfoManger.saveLoginInfo(login)
        // The status text is only expected to change after this pause and resume cycle, not at the
        // moment the login is saved.
        host.pause().resume()
        assertEquals("普通用户", binding.tvLoginStatusTip.text.toString())
        binding.clUserInfo.performClick()
        assertEquals(UserMangerActivity::class.java.name, nextScreen(host))

        buyLifetimeMembership(login.token)
        // The login saved before the purchase still says normal user, so signing in again fetches
        // user info that includes the membership.
        UserInfoManger.saveLoginInfo(signIn("13900137001"))
        host.pause().resume()
        // The expiry is read back from the saved login so the expected text does not depend on any
        // particular date.
        val expiry = UserInfoManger.getLoginInfo()!!.user_info.vip_info.overdue_date
        assertEquals("永久会员 $expiry 到期", binding.tvLoginStatusTip.text.toString())
        binding.ivBanner.performClick()
        assertEquals(VipActivity::class.java.name, nextScreen(host))
    }

    @Test
    fun theUserBlockIsHiddenWhenPaymentIsOff() {
        val server = TestAppServer.server
        val config = server.data.getProperty("config")
        try {
            // A plain string replace, so it only changes the config if it contains exactly
            // "payment_switch":1 with no spaces.
            server.data.setProperty("config", config.replace("\"payment_switch\":1", "\"payment_switch\":0"))
            SwitchConfigUtils.preRequestConfig("3")
            // The config request completes asynchronously, so the test waits until the value read
            // back is 0 before showing the fragment.
            waitUntil { SwitchConfigUtils.getAdConfigEntity()?.payment_switch == 0 }
            assertEquals(View.GONE, showMine().second.binding.llUserInfo.visibility)
        } finally {
            server.data.setProperty("config", config)
            SwitchConfigUtils.preRequestConfig("3")
            waitUntil { SwitchConfigUtils.isShowUser() }
        }
    }

    @Test
    fun theSettingsOpenTheirPagesAndCopyTheContact() {
        val (host, mine) = showMine()
        val rows = mine.binding.rvContent
        // Scrolling and idling first is needed because findViewHolderForAdapterPosition returns
        // null for rows that are not laid out.
        fun tap(position: Int) {
            rows.scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idle()
            rows.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        }
        val titles = listOf("用户服务协议", "用户隐私协议")
        // Rows 0 and 1 open the two agreements, 2 opens about, 3 opens feedback and 4 copies the
        // support contact.
        for (position in 0..1) {
            tap(position)
            assertEquals(titles[position], shadowOf(host.get()).nextStartedActivity.getStringExtra(PrivacyActivity.PRIVACY_TITLE))
        }
        tap(2)
        assertEquals(AboutUsActivity::class.java.name, nextScreen(host))
        tap(3)
        assertEquals(FeedbackActivity::class.java.name, nextScreen(host))
        tap(4)
        val clipboard = host.get().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("service_account_demo", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("已将客服微信复制到剪切板中", latestToast())
    }
}

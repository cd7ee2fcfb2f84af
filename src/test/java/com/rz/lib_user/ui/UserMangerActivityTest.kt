/*
 * Tests the account screen for a normal user and for a lifetime member. Logging out and closing
 * the account are both confirmed through the dialog each shows. Sign-in and purchase helpers call
 * the test server, and each test uses its own phone number so server state from one does not
 * affect the other.
 */
package com.rz.lib_user.ui

import android.app.AlertDialog
import android.os.Looper
import com.rz.lib_user.UserInfoManger
import com.rz.lib_user.buyLifetimeMembership
import com.rz.lib_user.signIn
import com.rz.lib_user.waitUntil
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
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class UserMangerActivityTest {

    @Before
    fun setUp() {
        MMKV.initialize(RuntimeEnvironment.getApplication())
    }

    /**
     * Presses the positive button of the newest dialog, then idles so the work started by the
     * click runs before the caller's assertions.
     */
    private fun confirmLatestDialog() {
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun showsTheAccountAndLogsOut() {
        UserInfoManger.saveLoginInfo(signIn("13900139001"))
        val screen = Robolectric.buildActivity(UserMangerActivity::class.java).setup().get()
        // Only the first three and last four of the eleven digits are shown, with the middle four
        // replaced by asterisks.
        assertEquals("139****9001", screen.binding.tvPhone.text.toString())
        assertEquals("普通用户", screen.binding.tvVipStatus.text.toString())
        assertEquals("未开通", screen.binding.tvVipExpire.text.toString())

        screen.binding.tvExit.performClick()
        confirmLatestDialog()
        assertFalse(UserInfoManger.checkLogin())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aMemberSeesTheMembershipAndClosesTheAccountOnTheServer() {
        val login = signIn("13900139002")
        buyLifetimeMembership(login.token)
        // The token from the first sign-in buys the membership, and the second sign-in saves user
        // info that already includes it.
        UserInfoManger.saveLoginInfo(signIn("13900139002"))
        val screen = Robolectric.buildActivity(UserMangerActivity::class.java).setup().get()
        assertEquals("永久会员", screen.binding.tvVipStatus.text.toString())
        val expiry = UserInfoManger.getLoginInfo()!!.user_info.vip_info.overdue_date
        assertTrue(expiry.isNotEmpty())
        assertEquals(expiry, screen.binding.tvVipExpire.text.toString())

        screen.binding.tvOff.performClick()
        confirmLatestDialog()
        // Closing the account goes through the server asynchronously, so the test waits for the
        // screen to finish before checking the login.
        waitUntil { screen.isFinishing }
        assertFalse(UserInfoManger.checkLogin())
        // the server closed the account: a new sign-in of the number is no member
        assertEquals(0, signIn("13900139002").user_info.vip_info.is_vip)
    }
}

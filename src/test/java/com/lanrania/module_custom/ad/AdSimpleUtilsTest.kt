/*
 * Checks how AdSimpleUtils gates app features by function number: the pay prompt with its route to
 * the VIP page, free uses, VIP bypass, and the half interstitial and rewarded paths. setUp
 * switches ads on, logs out, and waits for the switch config so that the user section and function
 * 2's ad switch are on. confirmPrompt finds the dialog fragment on screen and confirms it,
 * returning its class so tests can tell which prompt was shown.
 */
package com.lanrania.module_custom.ad

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import appserver.TestAppServer
import appserver.awaitMain
import com.lanrania.lib_base.SwitchConfigUtils
import com.lanrania.lib_base.dialog.AdDialog
import com.lanrania.lib_base.dialog.ConfirmDialog
import com.lanrania.lib_base.dialog.PayDialog
import com.lanrania.module_ad_switch_manager.AdTestState
import com.lanrania.module_ad_switch_manager.utils.AdFunClickUtils
import com.lanrania.module_custom.ad.govip.GoVipUtils
import com.lanrania.module_custom.ad.govip.GoVipUtils.setBtnGoVip
import com.rz.lib_user.UserInfoManger
import com.rz.lib_user.buyLifetimeMembership
import com.rz.lib_user.signIn
import com.rz.lib_user.ui.vip.VipActivity
import com.vellevio.lib_base.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AdSimpleUtilsTest {

    private val server = TestAppServer.server
    private lateinit var activity: AppCompatActivity
    private val ran = mutableListOf<String>()

    @Before
    fun setUp() {
        AdTestState.adsOn()
        UserInfoManger.clearLoginInfo()
        SwitchConfigUtils.preRequestConfig("1")
        // awaitMain waits until the switch config marks the user section and function 2's ad as
        // on.
        assertTrue(awaitMain { SwitchConfigUtils.isShowUser() && AdFunClickUtils.checkShowAd(2) })
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    /** The prompt now on screen, if any, confirmed: its class. */
    private fun confirmPrompt(): Class<*>? {
        ShadowLooper.idleMainLooper()
        // Only a ConfirmDialog that is still added counts, and the last one is the newest.
        val dialog = activity.supportFragmentManager.fragments.lastOrNull { it is ConfirmDialog && it.isAdded }
            as ConfirmDialog? ?: return null
        dialog.requireView().findViewById<View>(R.id.tvConfirm).performClick()
        ShadowLooper.idleMainLooper()
        return dialog.javaClass
    }

    @Test
    fun payGateOffersTheVipPageUnlessFreeOrVip() {
        // function 7 has no free uses
        AdSimpleUtils.checkShowPay(activity, 7) { ran += "paid function" }
        assertEquals(PayDialog::class.java, confirmPrompt())
        // Confirming the pay prompt starts VipActivity.
        assertEquals(VipActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // The server gives function 4 free uses, and requestFreeCountConfig loads them into the
        // switch config.
        server.setFreeUses("function4", 2)
        SwitchConfigUtils.requestFreeCountConfig("1")
        assertTrue(awaitMain { SwitchConfigUtils.checkFreeUse(4) })
        AdSimpleUtils.checkShowPay(activity, 4) { ran += "free use" }
        AdSimpleUtils.checkShowPay(activity, 4) { ran += "free uses spent" }
        assertEquals(PayDialog::class.java, confirmPrompt())
        // Only the first call runs its action; the second gets the pay prompt.
        assertEquals(listOf("free use"), ran)

        val button = View(activity)
        with(GoVipUtils) { button.setBtnGoVip(activity) }
        assertEquals(View.VISIBLE, button.visibility)

        // The second sign-in loads the account after the purchase, so the saved login info carries
        // the lifetime membership.
        val login = signIn("13800000005")
        buyLifetimeMembership(login.token)
        assertTrue(UserInfoManger.saveLoginInfo(signIn("13800000005")))
        AdSimpleUtils.checkShowPay(activity, 1) { ran += "vip" }
        AdSimpleUtils.checkShowPayAndHalfInteractionAd(activity, 2) { ran += "vip half" }
        // A VIP user gets no go-VIP button, and the two gated calls run at once.
        assertFalse(GoVipUtils.isShowBtnGoVip())
        with(GoVipUtils) { button.setBtnGoVip(activity) }
        assertEquals(View.GONE, button.visibility)
        assertEquals(listOf("free use", "vip", "vip half"), ran)
    }

    @Test
    fun functionClicksWithAnAdSwitchGoThroughTheAdOthersRunAtOnce() {
        // function 3's switch is off: the action runs at once
        AdSimpleUtils.checkShowHalfInteractionAd(activity, 3) { ran += "half off" }
        // function 2: a half interstitial is loaded, and the action waits for its interval
        AdSimpleUtils.checkShowHalfInteractionAd(activity, 2) { ran += "half loaded" }
        AdSimpleUtils.checkShowHalfInteractionAd(activity, 2) { ran += "half in interval" }
        // rewarded video: no ad comes, so the action runs; after the prompt only once it is confirmed
        AdSimpleUtils.checkShowIncentiveVideoAd(activity, 2) { ran += "reward" }
        AdSimpleUtils.checkShowIncentiveVideoAdAfterDialog(activity, 2, "after_dialog") { ran += "reward after prompt" }
        // At this point the rewarded action after the prompt has not run, because its prompt is
        // still waiting for confirmation.
        assertEquals(listOf("half off", "half in interval", "reward"), ran)
        assertEquals(AdDialog::class.java, confirmPrompt())
        // Confirming the AdDialog runs the held action.
        assertEquals(listOf("half off", "half in interval", "reward", "reward after prompt"), ran)
    }
}

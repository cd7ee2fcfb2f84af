package com.rz.lib_user.ui.vip

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import appserver.TestAppServer
import com.lanrania.lib_base.common.event.Event
import com.lanrania.module_host.wxapi.WXPayEntryActivity
import com.rz.lib_user.R
import com.rz.lib_user.UserInfoManger
import com.rz.lib_user.dialog.RetentionDialog
import com.rz.lib_user.buyLifetimeMembership
import com.rz.lib_user.closeVipScreens
import com.rz.lib_user.latestToast
import com.rz.lib_user.openVipScreen
import com.rz.lib_user.paySwitchesOn
import com.rz.lib_user.signIn
import com.rz.lib_user.waitUntil
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mmkv.MMKV
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What happens after a payment: the WeChat pay result, the VIP sync, the retention offer and closing. */
@RunWith(RobolectricTestRunner::class)
class VipPayResultTest {
    private val server = TestAppServer.server

    @Before
    fun setUp() {
        MMKV.initialize(RuntimeEnvironment.getApplication())
        UserInfoManger.clearLoginInfo()
        paySwitchesOn()
    }

    private fun open(): VipActivity = openVipScreen()

    @org.junit.After
    fun tearDown() = closeVipScreens()

    /** The WeChat app's answer to a payment, as the WeChat SDK delivers it to the pay-result activity. */
    private fun weChatPayResult(errCode: Int): Intent {
        val app = RuntimeEnvironment.getApplication()
        val bundle = Bundle().also { PayResp().apply { this.errCode = errCode }.toBundle(it) }
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            this.bundle = bundle
            content = "weixin://pay"
        })
        // the WeChat app marks the intents it sends with its token
        return shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
    }

    /** Runs the main looper with its clock (the VIP sync waits between its checks) until [done], at most five seconds. */
    private fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        assertTrue("timed out", done())
    }

    @Test
    fun aWeChatPayResultSyncsTheMembershipPaidByTheServer() {
        val login = signIn("13900138101")
        UserInfoManger.saveLoginInfo(login)
        val screen = open()
        // the test's own call pays the order; only then does the user become a member
        buyLifetimeMembership(login.token)
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, weChatPayResult(0)).setup().get()
        assertTrue(entry.isFinishing)
        runUntil { latestToast() == "会员已生效" }
        assertTrue(UserInfoManger.checkVip())
        assertEquals("永久会员", UserInfoManger.getVipType())

        // the VIP sync may still post its own toast: look at every toast the tap showed
        val toasts = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
        val before = toasts.size
        screen.binding.ivPurchase.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val shown = shadowOf(RuntimeEnvironment.getApplication()).shownToasts.drop(before)
            .map { it.view?.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString() }
        assertTrue(shown.toString(), "永久会员无需重新购买" in shown)
    }

    @Test
    fun anUnpaidOrderIsNeverTakenForAMembership() {
        UserInfoManger.saveLoginInfo(signIn("13900138102"))
        open()
        // a cancelled WeChat payment starts no sync; a success that the server has not seen ends at the limit
        Robolectric.buildActivity(WXPayEntryActivity::class.java, weChatPayResult(-2)).setup()
        assertNotEquals("支付成功，会员权益同步中，请稍后查看", latestToast())
        EventBus.getDefault().post(Event(4, true))
        runUntil { latestToast() == "支付成功，会员权益同步中，请稍后查看" }
        assertFalse(UserInfoManger.checkVip())
    }

    @Test
    fun backOffersTheLifetimeMembershipOnceThenCloses() {
        UserInfoManger.saveLoginInfo(signIn("13900138103"))
        val screen = open()
        screen.onBackPressedDispatcher.onBackPressed()
        screen.supportFragmentManager.executePendingTransactions()
        assertEquals("永久会员", screen.goodsAdapter.getCurrentData()!!.goods_name)
        val dialog = screen.supportFragmentManager.fragments.filterIsInstance<RetentionDialog>().single()
        val orders = server.orders().size
        dialog.requireView().findViewById<View>(R.id.tvConfirm)!!.performClick()
        waitUntil { server.orders().size == orders + 1 }
        assertFalse(screen.isFinishing)

        screen.onBackPressedDispatcher.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun eventThreeClosesTheScreen() {
        val screen = open()
        EventBus.getDefault().post(Event(3))
        assertTrue(screen.isFinishing)
    }
}

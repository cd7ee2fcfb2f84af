package com.rz.lib_user.ui.vip

import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import appserver.TestAppServer
import com.lanrania.lib_base.common.event.Event
import com.rz.lib_user.UserInfoManger
import com.rz.lib_user.buyLifetimeMembership
import com.rz.lib_user.closeVipScreens
import com.rz.lib_user.latestToast
import com.rz.lib_user.openVipScreen
import com.rz.lib_user.paySwitchesOn
import com.rz.lib_user.signIn
import com.rz.lib_user.ui.OneClickLoginActivity
import com.rz.lib_user.ui.PrivacyActivity
import com.rz.lib_user.waitUntil
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VipActivityTest {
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

    @Test
    fun showsTheGoodsFromTheServerThePayWaysAndTheReviews() {
        val screen = open()
        assertEquals("¥18", screen.binding.tvCurGoodDesc.text.toString())
        assertEquals("月度会员", screen.goodsAdapter.getCurrentData()!!.goods_name)
        assertEquals(View.VISIBLE, screen.binding.btnWechatPay.visibility)
        assertEquals(View.VISIBLE, screen.binding.btnAliPay.visibility)
        assertTrue(screen.binding.btnWechatPay.isChecked)
        assertEquals(6, screen.binding.rvUserEvaluationContent.adapter!!.itemCount)

        screen.binding.rvGoods.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("年度会员", screen.goodsAdapter.getCurrentData()!!.goods_name)
        screen.binding.tvVipProtocol.performClick()
        assertEquals("会员购买协议", shadowOf(screen).nextStartedActivity.getStringExtra(PrivacyActivity.PRIVACY_TITLE))

        // the buy button's pulse ends with its screen (the tear-down lets the screen's calls land)
        val pulsing = Robolectric.buildActivity(VipActivity::class.java).create().start().resume()
        val button = pulsing.get().binding.ivPurchase
        pulsing.pause().stop().destroy()
        val scale = button.scaleX
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        assertEquals(scale, button.scaleX)
    }

    @Test
    fun payAsksForLoginThenOrdersAndWeChatPayNeverCompletes() {
        val screen = open()
        screen.binding.ivPurchase.performClick()
        assertEquals(OneClickLoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertEquals("请先登录", latestToast())

        UserInfoManger.saveLoginInfo(signIn("13900138001"))
        val orders = server.orders().size
        screen.binding.ivPurchase.performClick()
        waitUntil { latestToast() == "当前无法调用微信，请确认微信可正常使用，或选择支付宝" }
        assertEquals(orders + 1, server.orders().size)
        assertFalse(UserInfoManger.checkVip())
    }

    @Test
    fun aliPayOrderGoesToTheAliPaySdkAndStaysUnpaid() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })
        UserInfoManger.saveLoginInfo(signIn("13900138002"))
        val screen = open()
        screen.binding.btnAliPay.performClick()
        val orders = server.orders().size
        screen.binding.ivPurchase.performClick()
        waitUntil { latestToast() == "支付宝支付失败" || latestToast() == "支付宝支付取消" }
        assertEquals(orders + 1, server.orders().size)
        assertFalse(UserInfoManger.checkVip())
    }
}

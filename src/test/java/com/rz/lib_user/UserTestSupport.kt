/*
 * Shared helpers for the user tests, all driving the app's own API service against the test
 * server: signing a phone in, buying a membership, loading the pay switches and opening VIP
 * screens. waitUntil and closeVipScreens run the main looper while the server's answers arrive on
 * other threads. Screens opened by openVipScreen stay in a file-level list until closeVipScreens
 * destroys them.
 */
package com.rz.lib_user

import android.os.Looper
import android.widget.TextView
import appserver.TestAppServer
import com.blankj.utilcode.util.Utils
import com.lanrania.lib_base.SwitchConfigUtils
import com.lanrania.lib_base.api.ContextRequestService
import com.lanrania.lib_base.entity.LoginEntity
import com.lanrania.lib_base.entity.SendCodeRequest
import kotlinx.coroutines.runBlocking
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Signs the phone in on the stand-in server (captcha, SMS code, log in) and returns the login it gives. */
fun signIn(phone: String): LoginEntity = runBlocking {
    val api = ContextRequestService.apiService
    val server = TestAppServer.server
    // The first sendCode carries no captcha and returns a captcha id; the second repeats it with
    // the code the server holds for that id, and the SMS code sent then is read back for the
    // login.
    val captchaId = api.sendCode("app", SendCodeRequest(phone, null, null)).data!!.captcha_id
    api.sendCode("app", SendCodeRequest(phone, captchaId, server.captchaCode(captchaId)))
    api.yzmLogin("app", """{"code":"${server.smsCode(phone)}","phone":"$phone","type":1}""".toRequestBody()).data!!
}

/** The test's own purchase: orders the lifetime membership for the login and has the stand-in pay it. */
fun buyLifetimeMembership(token: String) = runBlocking {
    // The order goes to the server, and the last order the server holds is taken as this one and
    // marked paid.
    ContextRequestService.apiService.preOrder(
        "Bearer $token", "app", """{"pay_channel":1,"market_channel":3,"goods_id":3}""".toRequestBody()
    )
    TestAppServer.server.markPaid(TestAppServer.server.orders().last())
}

/** Runs the main looper until [done] holds (the server answers on the IO threads), at most five seconds. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    // The condition is tested before each idle; after the deadline, one more idle and check
    // decide, failing with timed out.
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue("timed out", done())
}

/** The text of the last toast shown; the app's toasts (ToastUtils) carry it in a view of their own. */
fun latestToast(): String? {
    shadowOf(Looper.getMainLooper()).idle()
    // A toast with its own view carries its text in android.R.id.message; a toast without one
    // falls back to the shadow's plain text.
    val view = ShadowToast.getLatestToast()?.view ?: return ShadowToast.getTextOfLatestToast()
    return view.findViewById<TextView>(android.R.id.message)?.text?.toString()
}

/** Loads the config switches from the stand-in (payment on, both pay ways shown). */
fun paySwitchesOn() {
    Utils.init(RuntimeEnvironment.getApplication())
    // The config is requested only while user display is still off, but the wait runs in both
    // cases.
    if (!SwitchConfigUtils.isShowUser()) SwitchConfigUtils.preRequestConfig("3")
    waitUntil { SwitchConfigUtils.isShowUser() && SwitchConfigUtils.getWxKey().isNotEmpty() }
}

private val openedVipScreens = mutableListOf<org.robolectric.android.controller.ActivityController<com.rz.lib_user.ui.vip.VipActivity>>()

/** Opens the VIP screen and waits for its goods; [closeVipScreens] ends it with the test. */
fun openVipScreen(): com.rz.lib_user.ui.vip.VipActivity {
    val screen = org.robolectric.Robolectric.buildActivity(com.rz.lib_user.ui.vip.VipActivity::class.java)
        .also { openedVipScreens += it }.setup().get()
    // The screen is handed back only once all three goods items have arrived.
    waitUntil { screen.goodsAdapter.itemCount == 3 }
    return screen
}

/** The EventBus outlives a test: each VIP screen is destroyed, and its server calls in flight land, before the next test. */
fun closeVipScreens() {
    openedVipScreens.forEach { it.pause().stop().destroy() }
    openedVipScreens.clear()
    val end = System.currentTimeMillis() + 500
    // Always runs the full 500 ms, since there is no condition to stop on early.
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

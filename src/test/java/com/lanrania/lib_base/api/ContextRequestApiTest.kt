/*
 * Drives the user-screen API service through SMS sign-in against the test server. The first code
 * request answers 10400 with a captcha; a refresh and a correct captcha answer give 10000, and the
 * SMS code then logs in and returns a token. With the token the test reads user info and orders
 * the lifetime goods. It checks that VIP appears only once the server marks that order paid, and
 * that log-off makes the token useless. 10000 is the success code throughout. The API is called
 * directly inside runBlocking, so no Android runtime is needed.
 */
package com.lanrania.lib_base.api

import appserver.TestAppServer
import com.lanrania.lib_base.entity.RefreshCaptchaRequest
import com.lanrania.lib_base.entity.SendCodeRequest
import kotlinx.coroutines.runBlocking
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The server calls of the user screens, against the stand-in server, as the view models read them. */
class ContextRequestApiTest {
    private val server = TestAppServer.server
    private val api = ContextRequestService.apiService
    /**
     * One number ties together the captcha, the SMS code and the account the server hands out.
     */
    private val phone = "13800138000"

    @Test
    fun smsSignInAsksForACaptchaAndOrdersStayUnpaidUntilATestPaysThem() = runBlocking {
        val asked = api.sendCode("app", SendCodeRequest(phone, null, null))
        // 10400 asks for a captcha first; its id and a base64 PNG data URL come with it.
        assertEquals(10400, asked.code)
        val id = asked.data!!.captcha_id
        assertTrue(asked.data!!.captcha_image.startsWith("data:image/png;base64,"))
        assertEquals(10000, api.refreshCaptcha("app", RefreshCaptchaRequest(phone, id)).code)
        assertNotEquals(10000, api.sendCode("app", SendCodeRequest(phone, id, "wrong")).code)
        // The server reveals the expected captcha answer for the id, so only this request sends
        // the SMS code.
        assertEquals(10000, api.sendCode("app", SendCodeRequest(phone, id, server.captchaCode(id))).code)

        // A wrong SMS code is refused before the server's real one is used.
        assertNotEquals(10000, api.yzmLogin("app", """{"code":"000000x","phone":"$phone","type":1}""".toRequestBody()).code)
        val login = api.yzmLogin("app", """{"code":"${server.smsCode(phone)}","phone":"$phone","type":1}""".toRequestBody())
        assertEquals(10000, login.code)
        val bearer = "Bearer " + login.data!!.token
        assertEquals(phone, api.getUserInfo(bearer).data!!.user_info.phone)

        val goods = api.getGoods("app", "1", "100", "3").data!!.data_list!!
        // The goods are picked by name, so the test does not rely on their order in the list.
        val lifetime = goods.first { it.goods_name == "永久会员" }
        val order = api.preOrder(bearer, "app", """{"pay_channel":1,"market_channel":3,"goods_id":${lifetime.id}}""".toRequestBody())
        assertEquals(10000, order.code)
        // Placing an order alone leaves is_vip at 0.
        assertEquals(0, api.getUserInfo(bearer).data!!.user_info.vip_info.is_vip)
        // Marking the newest order paid is what turns the account into a lifetime VIP.
        server.markPaid(server.orders().last())
        assertEquals("永久会员", api.getUserInfo(bearer).data!!.user_info.vip_info.vip_type)

        assertEquals(10000, api.logOff(bearer).code)
        // After log-off the same bearer token is no longer accepted.
        assertNotEquals(10000, api.getUserInfo(bearer).code)
    }

    @Test
    fun oneClickTokensAreRefused() = runBlocking {
        // This server refuses every one-click login token.
        assertNotEquals(10000, api.alyLogin("app", """{"type":2,"access_token":"token"}""".toRequestBody()).code)
    }
}

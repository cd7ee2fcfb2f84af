/*
 * Robolectric tests of UserInfoManger's login storage against the test server. They cover saving a
 * login, reading its token and membership, refreshing the membership through init after a
 * purchase, refusing a login with an empty token, and the server-side validity check before and
 * after the account is logged off. MMKV is initialized and any saved login is cleared before each
 * test, so no test sees another test's login.
 */
package com.rz.lib_user

import com.lanrania.lib_base.api.ContextRequestService
import com.tencent.mmkv.MMKV
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserInfoMangerTest {

    @Before
    fun setUp() {
        MMKV.initialize(RuntimeEnvironment.getApplication())
        UserInfoManger.clearLoginInfo()
    }

    /**
     * Turns the listener callback into a Boolean: the latch waits up to five seconds for either
     * answer and fails the test if neither comes; the result is true only when success was called.
     */
    private fun checkLoginInfoValid(): Boolean {
        var valid = false
        val answered = CountDownLatch(1)
        UserInfoManger.checkLoginInfoValid(object : UserInfoManger.LoginListener {
            override fun success() {
                valid = true
                answered.countDown()
            }

            override fun fail() = answered.countDown()
        })
        assertTrue(answered.await(5, TimeUnit.SECONDS))
        return valid
    }

    @Test
    fun aSavedLoginIsKeptAndInitRefreshesTheMembershipFromTheServer() {
        val login = signIn("13800138001")
        assertTrue(UserInfoManger.saveLoginInfo(login))
        assertTrue(UserInfoManger.checkLogin())
        assertEquals(login.token, UserInfoManger.getToken())
        assertFalse(UserInfoManger.checkVip())
        assertEquals("普通用户", UserInfoManger.getVipType())

        // The order is placed and marked paid on the server only, so the saved login still holds
        // its old membership.
        buyLifetimeMembership(login.token)
        // the membership shows only once the user is read again from the server: at the next start
        assertFalse(UserInfoManger.checkVip())
        UserInfoManger.init()
        waitUntil { UserInfoManger.checkVip() }
        assertEquals("永久会员", UserInfoManger.getVipType())
        // The refresh keeps the saved token.
        assertEquals(login.token, UserInfoManger.loginInfo!!.token)
        assertTrue(UserInfoManger.getLoginInfo()!!.user_info.vip_info.overdue_date.isNotEmpty())

        UserInfoManger.clearLoginInfo()
        UserInfoManger.init()
        assertNull(UserInfoManger.getLoginInfo())
        assertFalse(UserInfoManger.checkVip())
    }

    @Test
    fun aLoginWithoutTokenIsRefusedAndAnEndedLoginIsNotValid() {
        val login = signIn("13800138002")
        // The copy differs only in its empty token, and that alone makes the save refuse it and
        // store nothing.
        assertFalse(UserInfoManger.saveLoginInfo(login.copy(token = "")))
        assertFalse(UserInfoManger.checkLogin())
        assertFalse(checkLoginInfoValid())

        assertTrue(UserInfoManger.saveLoginInfo(login))
        assertTrue(checkLoginInfoValid())
        // the account is closed elsewhere: the server no longer knows the login
        runBlocking { ContextRequestService.apiService.logOff("Bearer ${login.token}") }
        assertFalse(checkLoginInfoValid())
    }
}

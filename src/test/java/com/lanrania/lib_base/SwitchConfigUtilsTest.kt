/*
 * Exercises the switch-config helper against the shared test app server: the function config,
 * which ends audit mode and sets the pay-way and user-part flags; the ad config, whose callback
 * runs on the main thread; free-use counting; and the attest config, which fills
 * AdControlManager's lists. Every request answers asynchronously, so each test polls with
 * awaitMain until the expected state appears. The server and the helper's state are shared across
 * tests, so a test that edits server data restores it and refetches before it ends.
 */
package com.lanrania.lib_base

import android.os.Looper
import appserver.TestAppServer
import appserver.awaitMain
import com.blankj.utilcode.util.Utils
import com.lanrania.module_ad_switch_manager.control.AdControlManager
import com.tencent.mmkv.MMKV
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
class SwitchConfigUtilsTest {
    /**
     * A single server instance serves every test, so an edit to its data is seen by all later
     * requests until it is put back.
     */
    private val server = TestAppServer.server

    @Before
    fun setUp() {
        // Both libraries are set up before every test, so the helper's first call in the test
        // finds them ready.
        Utils.init(RuntimeEnvironment.getApplication())
        MMKV.initialize(RuntimeEnvironment.getApplication())
    }

    @Test
    fun functionSwitchLeavesAuditModeAndShowsBothPayWays() {
        SwitchConfigUtils.preRequestConfig("3")
        // Waiting for both a non-empty key and audit mode off ensures the response has been
        // applied before the pay and user flags are read.
        assertTrue(awaitMain { SwitchConfigUtils.getWxKey().isNotEmpty() && !SwitchConfigUtils.isAuditMode() })
        assertTrue(SwitchConfigUtils.isShowWxPay())
        assertTrue(SwitchConfigUtils.isShowAlPay())
        assertTrue(SwitchConfigUtils.isShowUser())
        assertEquals("wx0000000000000000", SwitchConfigUtils.getWxKey())
    }

    @Test
    fun withPaymentOffTheUserPartIsHiddenThoughPayWaysAreOn() {
        val config = server.data.getProperty("config")
        try {
            // The replace matches only the compact text "payment_switch":1, so the served JSON
            // must keep that exact spacing for the switch to turn off.
            server.data.setProperty("config", config.replace("\"payment_switch\":1", "\"payment_switch\":0"))
            SwitchConfigUtils.preRequestConfig("3")
            // Waiting for payment_switch 0 ensures the flags below come from the new entity and
            // not from one cached by an earlier test.
            assertTrue(awaitMain { SwitchConfigUtils.getAdConfigEntity()?.payment_switch == 0 })
            assertTrue(SwitchConfigUtils.isShowWxPay() && SwitchConfigUtils.isShowAlPay())
            // The user part follows the payment switch alone; both pay ways stay shown while it is
            // hidden.
            assertFalse(SwitchConfigUtils.isShowUser())
        } finally {
            // Restoring the text and waiting for payment_switch 1 again leaves the helper as later
            // tests expect, even when an assertion above failed.
            server.data.setProperty("config", config)
            SwitchConfigUtils.preRequestConfig("3")
            awaitMain { SwitchConfigUtils.getAdConfigEntity()?.payment_switch == 1 }
        }
    }

    @Test
    fun adConfigRunsItsBlockOnTheMainThreadWithEveryAdSpaceOn() {
        var onMain = false
        // The block records whether it ran on the main looper, which awaitMain then reads.
        SwitchConfigUtils.requestAdConfig("3") { onMain = Looper.myLooper() == Looper.getMainLooper() }
        assertTrue(awaitMain { onMain })
        assertFalse(SwitchConfigUtils.isAuditMode())
        val spaces = SwitchConfigUtils.getAdConfigEntity()!!.ad_space!!
        // The served config holds six ad spaces, and every one has space_switch 1.
        assertEquals(6, spaces.size)
        assertTrue(spaces.all { it.space_switch == 1 })
    }

    @Test
    fun freeUsesAreCountedPerFunctionAndEveryUseIsReported() {
        // function1 gets two free uses; function2 is given none.
        server.setFreeUses("function1", 2)
        SwitchConfigUtils.requestFreeCountConfig("3")
        // the first use, once the list has come
        assertTrue(awaitMain { SwitchConfigUtils.checkFreeUse(1) })
        // The second use still fits within the two allowed.
        assertTrue(SwitchConfigUtils.checkFreeUse(1))
        // The third use of function1 is refused, and function2 has no free uses at all.
        assertFalse(SwitchConfigUtils.checkFreeUse(1))
        assertFalse(SwitchConfigUtils.checkFreeUse(2))
        // Reports are counted per function name, including the refused third use (2 allowed + 1
        // refused = 3), while the refused function2 check reports nothing.
        assertTrue(awaitMain { server.freeUseReports["function1"] == 3 })
        assertNull(server.freeUseReports["function2"])
    }

    @Test
    fun attestConfigTakesTheAntiCheatRulesAndTheBlackList() {
        var done = false
        // The callback only flips done, so the wait below covers the whole request.
        SwitchConfigUtils.requestAttestConfig("3") { done = true }
        assertTrue(awaitMain { done })
        // The black list is stored in AdControlManager exactly as the server orders it.
        assertEquals(listOf("de.robv.android.xposed.installer", "com.topjohnwu.magisk"), AdControlManager.newBlackAppList)
        // Each risk rule is looked up by its code; the "root" rule comes back at level 1.
        assertEquals(1, AdControlManager.riskLevelList!!.first { it.code == "root" }.level)
    }
}

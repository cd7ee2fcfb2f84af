/*
 * Runs the ad control manager's start-up and shut-off paths against the shared test server. The
 * first test runs the normal order: preInit loads the risk list, the configuration request
 * succeeds, init's local check opens ads, and checkInitAdSdk starts the SDK with the server's ids.
 * The other tests close ads through a matching risk rule or a new display counted as screen
 * recording. These two show that a final setOpen value cannot be overridden and that the recording
 * flag persists in MMKV. AdTestState.reset returns the singletons to a fresh-process state before
 * each test.
 */
package com.lanrania.module_ad_switch_manager

import android.os.Build
import appserver.TestAppServer
import appserver.awaitMain
import com.lanrania.lib_base.entity.AntiCheatPriorityEntity
import com.lanrania.lib_base.mmkv.MMKVUtils
import com.lanrania.module_ad_switch_manager.control.AdControlManager
import com.lanrania.module_ad_switch_manager.control.GmAdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AdControlManagerTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = AdTestState.reset()

    @Test
    fun startUpFetchesTheConfigThenTheLocalCheckOpensAdsAndTheSdkStarts() {
        var blocked = false
        AdControlManager.preInit(app) { blocked = true }
        // The wait lasts until preInit has called back, the risk level list has arrived and the
        // SDK is allowed to start.
        assertTrue(awaitMain { blocked && AdControlManager.riskLevelList != null && AdControlManager.canStartInitAdSdk() })

        val steps = mutableListOf<String>()
        AdControlManager.startObtainAdConfiguration(startRequestSuc = { steps += "go on" }, startRequestFail = { steps += "main" })
        assertTrue(awaitMain { steps.isNotEmpty() })
        assertEquals(listOf("go on"), steps)

        AdControlManager.init()
        // The local check that opens ads runs on the main looper, so 100 ms of looper time lets it
        // run before the flags are read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertTrue(GmAdManager.isUseAdExp && AdControlManager.isFinalAdjustOpen())
        // the first final value stays
        AdControlManager.setOpen(false, true, "later")
        assertTrue(GmAdManager.isUseAdExp)

        AdControlManager.checkInitAdSdk()
        assertTrue(AdControlManager.isInitAdSdk())
        // The server sends two splash ids, and the stored config joins them with a comma.
        assertEquals("880000001,880000002", AdSwitchManger.adConfig!!.splashId)
        AdControlManager.checkHitApp()
    }

    @Test
    fun aRiskyDeviceClosesAdsForGoodAndIsReported() {
        val server = TestAppServer.server
        AdTestState.fetchAdConfig()
        // a non-final value passes until a final one is set
        AdControlManager.setOpen(true, false, "try")
        assertTrue(GmAdManager.isUseAdExp && !AdControlManager.isFinalAdjustOpen())
        // The rule's value list holds this device's brand after an x entry, so the risk task
        // matches it.
        AdControlManager.riskLevelList = listOf(AntiCheatPriorityEntity("brand", "x,${Build.BRAND}", 1, 1))
        AdControlManager.startRiskTask()
        assertFalse(GmAdManager.isUseAdExp)
        assertTrue(AdControlManager.isFinalAdjustOpen())
        AdControlManager.setOpen(true, true, "later")
        assertFalse(GmAdManager.isUseAdExp)
        // The match is also reported to the server, with the device brand in the body.
        assertTrue(awaitMain { server.suspectedDevices.isNotEmpty() })
        assertTrue(server.suspectedDevices[0].contains("\"brand\":\"${Build.BRAND}\""))
    }

    @Test
    fun screenRecordingClosesAdsNowAndAtTheNextStart() {
        AdControlManager.setDisplayListener(app)
        // Adding a display counts as screen recording: the flag is saved under isRecord and ads
        // close with a final value.
        ShadowDisplayManager.addDisplay("w480dp-h800dp")
        ShadowLooper.idleMainLooper()
        assertTrue(MMKVUtils.get("isRecord", false))
        assertTrue(!GmAdManager.isUseAdExp && AdControlManager.isFinalAdjustOpen())

        AdTestState.reset()
        // With the saved flag already set, setting the listener closes ads at once, before any
        // display change.
        MMKVUtils.save("isRecord", true)
        AdControlManager.setDisplayListener(app)
        assertTrue(!GmAdManager.isUseAdExp && AdControlManager.isFinalAdjustOpen())
    }
}

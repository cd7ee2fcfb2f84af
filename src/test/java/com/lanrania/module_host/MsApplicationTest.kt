/*
 * Robolectric tests of MsApplication start-up: it must set the static context and the channel,
 * send its config and ad pre-risk requests by itself, and record a first-open time once the
 * third-party init runs. The second test drives MainActivity through its lifecycle to check when
 * returning to the foreground starts SplashActivity: not with ad state reset, not after a
 * configuration change, and only after a stop and restart with ads on.
 */
package com.lanrania.module_host

import android.content.res.Configuration
import android.os.Looper
import appserver.TestAppServer
import appserver.awaitMain
import com.lanrania.lib_base.SwitchConfigUtils
import com.lanrania.lib_base.channel.ChannelUtils
import com.lanrania.lib_base.mmkv.MMKVUtils
import com.lanrania.module_ad_switch_manager.AdTestState
import com.lanrania.module_ad_switch_manager.control.AdControlManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MsApplication::class)
class MsApplicationTest {
    /**
     * Read when each test instance is created, before the test body runs.
     */
    private val server = TestAppServer.server

    @Test
    fun startInitsTheAppAndConsentInitsTheThirdPartySdks() {
        val app = RuntimeEnvironment.getApplication() as MsApplication
        assertSame(app, MsApplication.context)
        assertEquals("huawei", ChannelUtils.getAppChannel())
        // the config pre-request and the ad pre-init reach the server before any screen
        assertTrue(awaitMain { SwitchConfigUtils.getAdConfigEntity() != null && AdControlManager.getIsRequestPreRiskConfigFinished() })
        app.initThirdSdk()
        assertTrue(MMKVUtils.get("FIRST_OPEN_TIME", 0L) > 0L)
    }

    @Test
    fun returningFromTheBackgroundShowsTheHotSplashOnlyWhereTheGateAllows() {
        AdTestState.reset()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // A pause, stop and restart stands for leaving the app and coming back; with ad state
        // reset, no splash may be started.
        main.pause().stop().restart()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(main.get()).nextStartedActivity)

        AdTestState.adsOn()
        // a rotation recreates the screen without leaving the app
        main.configurationChange(Configuration(main.get().resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(main.get()).nextStartedActivity)
        main.pause().stop().restart()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(SplashActivity::class.java.name, shadowOf(main.get()).nextStartedActivity.component!!.className)
    }
}

/*
 * Robolectric tests of the splash screen's start-up paths: the first-run consent dialog, declining
 * it, later runs that skip it, waiting for the resume before leaving, and finishing when a main
 * screen already exists. Consent is kept in MMKV under FIRST_SHOW_PRIVACY, and each test begins
 * from a reset ad state with no main screen marked as alive. startedMain peeks rather than pops
 * the next started intent, so it can be polled repeatedly.
 */
package com.lanrania.module_host

import android.view.View
import android.widget.ProgressBar
import appserver.TestAppServer
import com.lanrania.lib_base.mmkv.MMKVUtils
import com.lanrania.module_ad_switch_manager.AdTestState
import com.lanrania.module_ad_switch_manager.control.AdControlManager
import com.lanrania.module_host.dialog.PrivacyAgreementDialog
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = MsApplication::class)
class SplashActivityTest {
    // the stand-in server of this sandbox answers once read
    private val server = TestAppServer.server

    /**
     * Runs before every test, after the field initializers, so each test begins as a cold start.
     */
    @Before
    fun coldStart() {
        AdTestState.reset()
        AdControlManager.setHomeActivityExist(false)
    }

    /**
     * setup() takes the activity through create, start and resume.
     */
    private fun startSplash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun SplashActivity.startedMain() =
        shadowOf(this).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name

    @Test
    fun firstRunAsksConsentAndAgreeingReachesTheMainScreen() {
        val splash = startSplash()
        assertTrue(runAppUntil { ShadowDialog.getLatestDialog() is PrivacyAgreementDialog })
        assertFalse(splash.startedMain())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm)!!.performClick()
        // Consent is checked right after the click, before any looper step, so it must be written
        // at once.
        assertTrue(MMKVUtils.get("FIRST_SHOW_PRIVACY", false))
        assertTrue(runAppUntil { splash.startedMain() })
        assertTrue(splash.isFinishing)
        // the third-party init ran after consent
        assertTrue(MMKVUtils.get("FIRST_OPEN_TIME", 0L) > 0L)
    }

    @Test
    fun decliningClosesTheApp() {
        val splash = startSplash()
        assertTrue(runAppUntil { ShadowDialog.getLatestDialog() is PrivacyAgreementDialog })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel)!!.performClick()
        assertTrue(splash.isFinishing)
        assertFalse(MMKVUtils.get("FIRST_SHOW_PRIVACY", false))
        assertFalse(splash.startedMain())
    }

    @Test
    fun laterRunsSkipTheDialog() {
        MMKVUtils.save("FIRST_SHOW_PRIVACY", true)
        val splash = startSplash()
        assertTrue(runAppUntil { splash.startedMain() })
        // getLatestDialog returns null here because no dialog was shown during this test.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aSplashOutOfTheForegroundGoesOnOnlyWhenItIsResumed() {
        MMKVUtils.save("FIRST_SHOW_PRIVACY", true)
        // ads off for good: the second phase stops at once and goes on to the main screen
        AdControlManager.setOpen(false, true, "test")
        // Only create and start: the activity stays unresumed until the controller resumes it
        // below.
        val controller = Robolectric.buildActivity(SplashActivity::class.java).create().start()
        val splash = controller.get()
        val progress = splash.findViewById<ProgressBar>(R.id.progressLine)
        assertTrue(runAppUntil { progress.progress == 100 })
        // Half a second more of looper time, to show that a full progress bar alone does not start
        // the main screen.
        runAppUntil(500) { false }
        assertFalse(splash.startedMain())
        controller.resume()
        // The resume alone, with no looper step after it, is enough to start MainActivity.
        assertTrue(splash.startedMain())
    }

    @Test
    fun withTheMainScreenAliveTheSplashFinishesBackToIt() {
        AdControlManager.setHomeActivityExist(true)
        val splash = startSplash()
        // With a main screen marked alive, the splash finishes and no consent dialog appears, even
        // though FIRST_SHOW_PRIVACY was never saved in this test.
        assertTrue(runAppUntil { splash.isFinishing })
        assertNull(ShadowDialog.getLatestDialog())
    }
}

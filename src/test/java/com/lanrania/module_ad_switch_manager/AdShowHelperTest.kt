/*
 * Exercises AdShowHelper's gates and placements with ads switched on but no ad ever delivered by
 * the SDK. It checks the per-key time interval, the splash fallbacks and where each placement runs
 * the caller's action. setUp calls AdTestState.adsOn before each test, so every test starts with
 * the server config fetched, a final on, and the SDK started. Show times are stored in MMKV under
 * the caller's key, which is how tests move a key out of its interval.
 */
package com.lanrania.module_ad_switch_manager

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.lanrania.lib_base.mmkv.MMKVUtils
import com.lanrania.lib_base_ad.AdErrorEnum
import com.lanrania.lib_base_ad.IAdListener
import com.lanrania.lib_base_ad.SplashAdListener
import com.lanrania.module_ad_switch_manager.control.AdControlManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AdShowHelperTest {

    private lateinit var activity: FragmentActivity
    /**
     * Shared by the splash listener and the action callbacks, so one list keeps the order across
     * calls.
     */
    private val events = mutableListOf<String>()
    private val splashListener = object : SplashAdListener {
        override fun jumpToMain() { events += "jump" }
        override fun cancelLoadingProgress() { events += "cancel" }
        override fun pauseLoadingProgress() { events += "pause" }
        override fun resumeLoadingProgress() { events += "resume" }
    }

    @Before
    fun setUp() {
        AdTestState.adsOn()
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    @Test
    fun theGateNeedsTheSpaceItsSwitchAndTheInterval() {
        // A pass stores the current time under k, so a second call within 30 s fails.
        assertTrue(AdShowHelper.checkShowAd("banner", "k"))
        assertFalse(AdShowHelper.checkShowAd("banner", "k")) // within 30 s
        // A time 31 s in the past is outside the interval, so the gate passes again.
        MMKVUtils.save("k", System.currentTimeMillis() - 31_000)
        assertTrue(AdShowHelper.checkShowAd("banner", "k"))
        assertFalse(AdShowHelper.checkShowAd("no_such_space", "k2"))

        // the manual variant saves only when its saver runs
        val saver = AdShowHelper.checkShowAdAndSaveNewTimeManually("incentive_video", "m")
        assertNotNull(AdShowHelper.checkShowAdAndSaveNewTimeManually("incentive_video", "m"))
        saver!!()
        assertNull(AdShowHelper.checkShowAdAndSaveNewTimeManually("incentive_video", "m"))

        // ads switched off for the process: nothing passes
        AdTestState.reset()
        // A final off closes every space, whatever its interval.
        AdControlManager.setOpen(false, true, "test")
        assertFalse(AdShowHelper.checkShowAd("banner", "k3"))
    }

    @Test
    fun coldAndHotSplashGoOnWhenNoAdComes() {
        AdShowHelper.loadSplashAd(activity, FrameLayout(activity), "splash_page_splash_ad", splashListener)
        // With no ad, the loading progress is cancelled and the app goes on to the main screen.
        assertEquals(listOf("cancel", "jump"), events)

        events.clear()
        AdControlManager.setHomeActivityExist(true)
        AdShowHelper.loadHotSplashAd(activity, FrameLayout(activity), splashListener)
        assertEquals(listOf("cancel", "jump"), events)
        AdControlManager.setHomeActivityExist(false)

        // ads off for good: the progress is only cancelled, 100 ms later
        events.clear()
        AdTestState.reset()
        AdControlManager.setOpen(false, true, "test")
        // With ads off for good, only cancel is reported, after a 100 ms delay, and there is no
        // jump.
        AdShowHelper.loadSplashAd(activity, FrameLayout(activity), "splash_page_splash_ad", splashListener)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertEquals(listOf("cancel"), events)
    }

    @Test
    fun placementsShowNothingAndRunTheActionWhereTheCodeSays() {
        val container = FrameLayout(activity)
        AdShowHelper.loadBannerAd(activity, "banner_key", false, container)
        AdShowHelper.loadInformationFlowAd(activity, "flow_key", false, container)
        assertEquals(0, container.childCount)
        // Both placements add nothing to the container but still store their show time.
        assertTrue(MMKVUtils.get("banner_key", 0L) > 0 && MMKVUtils.get("flow_key", 0L) > 0)

        val errors = mutableListOf<AdErrorEnum>()
        AdShowHelper.loadFullInteractionAd(activity, "full_key", false, object : IAdListener {
            override fun onAdLoadError(errorEnum: AdErrorEnum, msg: String) { errors += errorEnum }
        })
        // The full-screen interstitial reports AD_ERROR when no ad comes.
        assertEquals(listOf(AdErrorEnum.AD_ERROR), errors)

        // half interstitial: the action runs when the ad may not show (interval, VIP), not when it loads
        AdShowHelper.loadHalfInteractionAd(activity, false, "half_key") { events += "half" }
        AdShowHelper.loadHalfInteractionAd(activity, false, "half_key") { events += "half in interval" }
        AdShowHelper.loadHalfInteractionAd(activity, true, "half_vip") { events += "half vip" }

        // rewarded video: no ad, so the action runs; after a dialog only once it is confirmed
        AdShowHelper.loadIncentiveVideo(activity, "reward_key", false) { events += "reward" }
        // The dialog callback gets a confirm function, and the rewarded action runs only after
        // confirm is called.
        AdShowHelper.loadIncentiveVideoAfterDialog(activity, "dialog_key", false, { confirm ->
            events += "dialog"
            confirm()
        }) { events += "reward after dialog" }
        AdShowHelper.loadIncentiveVideo(activity, "reward_vip", true) { events += "reward vip" }
        assertEquals(
            listOf("half in interval", "half vip", "reward", "dialog", "reward after dialog", "reward vip"), events
        )
        // The dialog variant still stores the show time under its key.
        assertTrue(MMKVUtils.get("dialog_key", 0L) > 0)
    }
}

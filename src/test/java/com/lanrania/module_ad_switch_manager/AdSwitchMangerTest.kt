/*
 * Checks how AdSwitchManger chooses an ad platform at init and what a splash load or a rewarded
 * click does when no ad arrives. Init results collect in one list and splash outcomes in another,
 * so the orders in the final asserts show each branch taken. The ad config is a fresh object each
 * time.
 */
package com.lanrania.module_ad_switch_manager

import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.lanrania.lib_base_ad.AdConfig
import com.lanrania.lib_base_ad.SplashAdListener
import com.lanrania.module_ad_switch_manager.utils.IncentiveAdUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdSwitchMangerTest {

    private fun config() = AdConfig().apply {
        adAppId = "5000000"
        splashId = "880000001"
        rewardVideoId = "880000005"
    }

    private fun activity() = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @Test
    fun initByAdTypeStoresTheConfigAndOnlyCsjStarts() {
        val app = RuntimeEnvironment.getApplication()
        val results = mutableListOf<Boolean>()
        val events = mutableListOf<String>()
        val activity = activity()
        // Records jump when the listener is told to go on, and shown or fail from the load
        // callback.
        fun splash() = AdSwitchManger.loadSplashAd(activity, FrameLayout(activity), "880000001",
            object : SplashAdListener {
                override fun jumpToMain() { events += "jump" }
                override fun cancelLoadingProgress() {}
                override fun pauseLoadingProgress() {}
                override fun resumeLoadingProgress() {}
            },
            object : SplashAdLoadCallback {
                override fun onLoadSuccess() { events += "shown" }
                override fun onLoadFail() { events += "fail" }
            })

        // a platform that is not built: the config is kept, the load ends in the mismatch branch
        AdSwitchManger.initAdSdkV4Ad(app, true, 2, config()) { results += it }
        splash()
        // With debugTest off, init of type 1 reports false; with it on, the same call reports
        // true, giving false, false, true.
        AdSwitchManger.debugTest = false
        AdSwitchManger.initAdSdkV3(app, true, 1, config()) { results += it }
        AdSwitchManger.debugTest = true
        AdSwitchManger.initAdSdkV3(app, true, 1, config()) { results += it }
        // the stand-in has no splash: the wrapper turns the jump into a load failure
        splash()
        assertEquals(listOf(false, false, true), results)
        assertEquals(listOf("jump", "fail", "fail"), events)
    }

    @Test
    fun incentiveActionRunsOnEachClickWhenNoAdComes() {
        AdSwitchManger.initAdSdkV3(RuntimeEnvironment.getApplication(), true, 1, config())
        val activity = activity()
        var runs = 0
        IncentiveAdUtil.clickAdAndPayWithIncentiveMode(activity, "key") { runs++ }
        IncentiveAdUtil.clickAdAndPayWithIncentiveMode(activity, "key") { runs++ }
        // No rewarded ad arrives, so every click runs the action: two clicks, two runs.
        assertEquals(2, runs)
    }
}

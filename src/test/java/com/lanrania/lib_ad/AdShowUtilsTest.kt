/*
 * Checks the reward-ad helper in two steps. First, initCsjSdk reports false for a config without
 * an app id and true once one is set. Then, with the inside judge on, each load is screened by the
 * ad switch, then VIP status, then a 180-second interval before it reaches the SDK. Every refusal
 * and every SDK failure arrives through the listener's onAdLoadError, so the test compares the
 * collected codes in call order.
 */
package com.lanrania.lib_ad

import android.os.Bundle
import androidx.activity.ComponentActivity
import org.robolectric.RuntimeEnvironment
import com.lanrania.lib_base_ad.AdConfig
import com.lanrania.lib_base_ad.AdErrorEnum
import com.lanrania.lib_base_ad.RewardAdListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdShowUtilsTest {

    /**
     * Collects error codes in the order they arrive. A reward callback fails the test, because no
     * ad can play in this environment.
     */
    private class Errors : RewardAdListener {
        val codes = mutableListOf<AdErrorEnum>()
        override fun onAdLoadError(errorEnum: AdErrorEnum, msg: String) {
            codes += errorEnum
        }

        override fun onAdReward(msg: String, extraInfo: Bundle?) {
            error("the stand-in has no ad to reward")
        }
    }

    @Test
    fun initNeedsAnAppIdAndTheInsideJudgeGatesEachLoad() {
        val app = RuntimeEnvironment.getApplication()
        val results = mutableListOf<Boolean>()
        // The empty AdConfig gives false and the one with an app id gives true, so results reads
        // [false, true] in call order.
        AdShowUtils.initCsjSdk(app, true, false, AdConfig()) { results += it }
        AdShowUtils.initCsjSdk(app, true, false, AdConfig().apply {
            adAppId = "5000001"
            rewardVideoId = "reward"
        }) { results += it }
        assertEquals(listOf(false, true), results)

        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val errors = Errors()
        // Every call passes the same activity, "judge" argument and listener, and varies only the
        // switch, VIP and interval flags.
        fun load(switch: Boolean, vip: Boolean, ignoreInterval: Boolean = false) = AdShowUtils.loadRewardVideoAd(
            true, switch, vip, activity, null, "judge", null, errors, ignoreInterval
        )
        load(switch = false, vip = false)
        load(switch = true, vip = true)
        load(switch = true, vip = false) // passes, the stand-in has no ad
        load(switch = true, vip = false) // within the 180 s interval
        // ignoreInterval skips the 180 s check, so this call reaches the SDK again and fails there
        // as AD_ERROR.
        load(switch = true, vip = false, ignoreInterval = true)
        // without the inside judge every call reaches the SDK
        AdShowUtils.loadRewardVideoAd(false, false, true, activity, "", "other", null, errors)
        // The six codes map one to one onto the six loads above, in the same order.
        assertEquals(
            listOf(
                AdErrorEnum.AD_SWITCH_CLOSE, AdErrorEnum.IS_VIP, AdErrorEnum.AD_ERROR,
                AdErrorEnum.INTERVAL_TIME_LIMIT, AdErrorEnum.AD_ERROR, AdErrorEnum.AD_ERROR
            ), errors.codes
        )
    }
}

/*
 * Puts the ad singletons back to the state of a fresh process, since they live for the whole test
 * JVM, and offers setups shared by the ad tests. reset clears AdControlManager's flags and lists,
 * GmAdManager's ad switch and AdShowHelper's flags, using reflection for fields with no setter.
 * fetchAdConfig and adsOn build on reset, in that order, to reach an ads-on state with the SDK
 * started.
 */
package com.lanrania.module_ad_switch_manager

import appserver.awaitMain
import com.blankj.utilcode.util.Utils
import com.lanrania.lib_base.SwitchConfigUtils
import com.lanrania.module_ad_switch_manager.control.AdControlManager
import com.lanrania.module_ad_switch_manager.control.GmAdManager
import com.lanrania.module_ad_switch_manager.control.utils.UserDeviceUtils
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment

/** The ad singletons live as long as the test JVM: this puts them back to a fresh process's state. */
object AdTestState {

    /**
     * The fields are static, so set takes null for the instance; target only selects the class.
     */
    private fun set(target: Any, name: String, value: Any?) {
        target.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
    }

    fun reset() {
        Utils.init(RuntimeEnvironment.getApplication())
        MMKV.initialize(RuntimeEnvironment.getApplication())
        // Clearing isFinalSetOpen lets the next setOpen set a final value again.
        for (name in listOf("isFinalSetOpen", "startInit", "checkInitAdSdk", "isStartRiskTask")) {
            set(AdControlManager, name, false)
        }
        set(AdControlManager, "checkLocalCode", 0)
        // the battery receiver went with an earlier test's Application
        set(UserDeviceUtils, "isBatteryRegistered", false)
        AdControlManager.riskLevelList = null
        AdControlManager.newBlackAppList = null
        set(GmAdManager, "isUseAdExp", false)
        // The local switch starts on, as in a new process.
        GmAdManager.localAdExp = true
        AdShowHelper.resetAdFlag()
    }

    /** The stand-in server's ad config, which also ends audit mode. */
    fun fetchAdConfig() {
        var fetched = false
        SwitchConfigUtils.requestAdConfig("1") { fetched = true }
        // Waits until the request's callback has run on the main thread.
        assertTrue(awaitMain { fetched })
    }

    /** Ads on: the stand-in server's ad config, a final "on" and the ad SDK started. */
    fun adsOn() {
        reset()
        fetchAdConfig()
        // A final on, so later non-final calls cannot close ads.
        AdControlManager.setOpen(true, true, "test")
        AdControlManager.checkInitAdSdk()
        assertTrue(AdControlManager.isInitAdSdk())
    }
}

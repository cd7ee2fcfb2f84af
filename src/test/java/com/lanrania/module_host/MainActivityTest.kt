/*
 * Robolectric tests of the main screen: the two tabs and their label colours, the status bar
 * colour, the back-press exit, the home connection guide, the pay gate in front of the USB file
 * manager, and the recent-task summary. JUnit makes a new instance for each test, so the fields
 * below run in order every time: the shared server is read, ad state is reset, and a fresh
 * MainActivity is taken through setup. The home getter finds the HomeFragment on each use, and the
 * tab helper reads a label from the indicator's navigator.
 */
package com.lanrania.module_host

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import appserver.TestAppServer
import com.lanrania.lib_base.SwitchConfigUtils
import com.lanrania.lib_base.dialog.PayDialog
import com.lanrania.module_ad_switch_manager.AdTestState
import com.lanrania.module_custom.ui.HomeFragment
import com.rz.lib_user.UserInfoManger
import com.rz.lib_user.paySwitchesOn
import com.rz.lib_user.ui.vip.VipActivity
import com.vellevio.module_usb_read_write.ui.UsbFileManagerActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = MsApplication::class)
class MainActivityTest {
    private val server = TestAppServer.server
    /**
     * Called for its effect, and declared before main, so the ad state is reset before
     * MainActivity is created.
     */
    private val reset = AdTestState.reset()
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * A getter, not a stored value: it searches the fragment manager on every use and throws if no
     * HomeFragment is attached.
     */
    private val home get() = main.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment

    /**
     * Reads the tvTabName label inside the indicator's title view at that index; 0 is the first
     * tab and 1 the second.
     */
    private fun tabName(index: Int) =
        (main.binding.magicIndicator.navigator.getPagerTitleView(index) as View).findViewById<TextView>(R.id.tvTabName)

    @Test
    fun tabsDrivePagesAndStatusBarAndASecondBackExits() {
        // runAppUntil { true } returns after its first 100 ms looper step, so it only lets queued
        // start-up work run before the assertions.
        runAppUntil { true }
        assertEquals(listOf("首页", "我的"), listOf(tabName(0).text.toString(), tabName(1).text.toString()))
        assertEquals(Color.parseColor("#66E6A4"), tabName(0).currentTextColor)
        (main.binding.magicIndicator.navigator.getPagerTitleView(1) as View).performClick()
        runAppUntil { true }
        assertEquals(1, main.binding.viewPager.currentItem)
        assertEquals(Color.parseColor("#66E6A4"), tabName(1).currentTextColor)
        assertEquals(Color.parseColor("#ADD0BD"), tabName(0).currentTextColor)
        assertEquals(Color.parseColor("#151515"), main.window.statusBarColor)

        // Two presses with no looper step between them: the first leaves the activity running and
        // the second finishes it.
        main.onBackPressedDispatcher.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun homeGuideOpensAndCloses() {
        runAppUntil { true }
        val binding = home.binding
        binding.toggleGuide.performClick()
        assertEquals(View.VISIBLE, binding.connectionGuide.visibility)
        assertEquals("收起连接说明", binding.toggleGuide.text.toString())
        binding.toggleGuide.performClick()
        assertEquals(View.GONE, binding.connectionGuide.visibility)
        assertEquals("连接说明", binding.toggleGuide.text.toString())
    }

    @Test
    fun openingTheUsbManagerGoesThroughThePayGate() {
        // a guest with pay on and no free use of the USB manager (function 1)
        UserInfoManger.clearLoginInfo()
        paySwitchesOn()
        server.setFreeUses("function1", 0)
        SwitchConfigUtils.requestFreeCountConfig("3")
        runAppUntil(1500) { false } // the free-use list arrives from the server
        home.binding.btnOpenUsbManager.performClick()
        // The wait's result is not asserted; if no PayDialog ever arrives, the first lookup below
        // throws.
        runAppUntil { main.supportFragmentManager.fragments.any { it is PayDialog } }
        val pay = main.supportFragmentManager.fragments.first { it is PayDialog } as PayDialog
        // Confirming in the pay dialog is expected to start VipActivity.
        pay.requireView().findViewById<View>(com.vellevio.lib_base.R.id.tvConfirm).performClick()
        assertEquals(VipActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // the first tap counted one use of function 1: a second free use opens the manager
        server.setFreeUses("function1", 2)
        SwitchConfigUtils.requestFreeCountConfig("3")
        runAppUntil(1500) { false } // the free-use list arrives from the server
        home.binding.btnOpenUsbManager.performClick()
        // peekNextStartedActivity leaves the intent in place, so the condition can be tested on
        // every step until the manager screen has been started.
        assertTrue(runAppUntil {
            shadowOf(main).peekNextStartedActivity()?.component?.className == UsbFileManagerActivity::class.java.name
        })
    }

    @Test
    fun recentTasksShowThreeAndExpand() {
        runAppUntil { true }
        assertTrue(home.binding.recentTaskSummary.text.startsWith("还没有文件处理记录"))
        val records = JSONArray()
        // Four records with distinct times, success on even numbers and messages numbered 1 to 4;
        // the summary is then expected to include record 3 but not record 4.
        for (i in 1..4) records.put(JSONObject().put("time", 1_700_000_000_000L + i).put("success", i % 2 == 0).put("message", "任务$i"))
        // commit() writes synchronously, so the records are stored before onResume is called
        // below.
        main.getSharedPreferences("usb_task_history", Context.MODE_PRIVATE).edit().putString("records", records.toString()).commit()
        // onResume is called directly rather than through the activity lifecycle, to make the
        // fragment read the records again.
        home.onResume()
        val summary = home.binding.recentTaskSummary
        assertTrue(summary.text.contains("任务3") && !summary.text.contains("任务4"))
        assertTrue(summary.text.endsWith("点击展开完整记录"))
        // The same click toggles the summary between its short and full form, which changes the
        // closing hint.
        summary.performClick()
        assertTrue(summary.text.endsWith("点击收起"))
    }
}

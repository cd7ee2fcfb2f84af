/*
 * Covers a set of small UI and system helpers under Robolectric: the double back press to exit,
 * clickable coloured keywords in text, dp conversion, a coroutine countdown, EventBus delivery,
 * Umeng event tracking, status bar styling, TextView extensions and reading the channel from the
 * manifest. Time-based helpers are driven by the paused main looper, so each idleFor call moves
 * the clock by an exact amount before the result is checked. ChannelUtils keeps process-wide
 * static state, so the channel test saves and restores its fields by reflection.
 */
package com.lanrania.lib_base.utils

import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.WindowCompat
import com.lanrania.lib_base.channel.ChannelUtils
import com.lanrania.lib_base.ext.addStrikethrough
import com.lanrania.lib_base.ext.measureTextGroupWidth
import com.lanrania.lib_base.ext.measureTextWidth
import com.lanrania.lib_base.ext.removeStrikethrough
import com.lanrania.lib_base.ext.setCompoundDrawables
import com.lanrania.lib_base.ext.setRelativeCompoundDrawables
import com.lanrania.lib_base.ext.showMemberCode
import com.lanrania.lib_base.ext.trueBold
import android.os.Looper
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.lanrania.lib_base.common.event.Event
import com.lanrania.lib_base.common.statistics.MobClickUtils
import com.lanrania.lib_base.ext.countDownCoroutines
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HelpersTest {

    /**
     * A getter, so each use reads the shadow of the current main looper.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Test
    fun asecondBackPressWithinTwoSecondsLeavesTheApp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var hints = 0
        // Trace: the first press shows a hint, and 3 s later is past the two-second window, so the
        // second press is again a first press with a hint. Then 1 s later the third press closes
        // the activity: two hints in total.
        AppExit.onBackPressed(activity) { hints++ }
        looper.idleFor(Duration.ofSeconds(3))
        AppExit.onBackPressed(activity) { hints++ }
        assertFalse(activity.isFinishing)
        looper.idleFor(Duration.ofSeconds(1))
        AppExit.onBackPressed(activity) { hints++ }
        assertEquals(2, hints)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun everyKeyIsColouredAndClickable() {
        val clicked = mutableListOf<String>()
        val text = SpanTextUtil.getSpanText("阅读《用户协议》《隐私政策》，再读《用户协议》",
            arrayOf("《用户协议》", "《隐私政策》"), "#4096FF") { clicked += it } as Spanned
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java)
            .sortedBy { text.getSpanStart(it) }
        // Offsets in the string: 阅读 takes 2 chars, so the first key starts at 2. It is 6 chars
        // long, so the second key starts at 8. That key ends at 14, and ，再读 brings the repeated
        // first key to 17: every occurrence is marked, not only the first.
        assertEquals(listOf(2, 8, 17), spans.map { text.getSpanStart(it) })
        spans.forEach { it.onClick(View(RuntimeEnvironment.getApplication())) }
        assertEquals(listOf("《用户协议》", "《隐私政策》", "《用户协议》"), clicked)
        val paint = TextPaint()
        spans[0].updateDrawState(paint)
        // The #4096FF colour is applied with full alpha, which gives 0xFF4096FF.
        assertEquals(0xFF4096FF.toInt(), paint.color)
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun dpIsScaledByTheScreenDensity() {
        // xxhdpi has density 3, so 13 dp becomes 13 × 3 = 39 px.
        assertEquals(39, DensityUtil.dp2px(RuntimeEnvironment.getApplication(), 13f))
    }

    @Test
    fun countdownTicksEverySecondThenFinishes() {
        val seen = mutableListOf<String>()
        countDownCoroutines(3, CoroutineScope(Dispatchers.Main), onTick = { seen += "$it" },
            onStart = { seen += "start" }, onFinish = { seen += "finish" })
        // Trace: start and the first tick 3 come at once. Each further second ticks once, and
        // finish follows tick 1 without another one-second wait.
        looper.idle()
        assertEquals(listOf("start", "3"), seen)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("start", "3", "2"), seen)
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals(listOf("start", "3", "2", "1", "finish"), seen)
    }

    class PayResultSubscriber {
        val received = mutableListOf<Event>()

        @Subscribe
        fun onEvent(event: Event) {
            received += event
        }
    }

    @Test
    fun eventsReachTheirSubscribers() {
        val subscriber = PayResultSubscriber()
        EventBus.getDefault().register(subscriber)
        EventBus.getDefault().post(Event(4, true))
        EventBus.getDefault().unregister(subscriber)
        // Posting is on the calling thread, so the event is already in received when post returns.
        assertEquals(4, subscriber.received.single().type)
        assertEquals(true, subscriber.received.single().obj)
    }

    @Test
    fun analyticsEventsGoToUmeng() {
        // runs through Umeng's own SDK, which keeps and sends nothing before the privacy-consent init
        // (that would reach Umeng's servers); this fails if the SDK cannot load or rejects the call
        MobClickUtils.trackEvent(RuntimeEnvironment.getApplication(), "retention_dialog_pay")
    }

    @Test
    fun statusBarIconsFollowTheChosenStyle() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val controller = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
        StatusBarUtils.setDarkStatusBar(activity, "#071F19")
        // In WindowInsetsControllerCompat, appearance-light status bars means dark icons, which is
        // what the dark style turns on.
        assertTrue(controller.isAppearanceLightStatusBars)
        // from Android 15 the bars are drawn through, so they are transparent whatever the colour
        assertEquals(Color.TRANSPARENT, activity.window.statusBarColor)
        // A string that is not a colour is still accepted here: the icon style changes and no
        // exception escapes.
        StatusBarUtils.setLightStatusBar(activity, "not a colour")
        assertFalse(controller.isAppearanceLightStatusBars)
        assertTrue(StatusBarUtils.getStatusBarHeight(activity) > 0)
    }

    @Test
    fun textViewHelpers() {
        val view = TextView(RuntimeEnvironment.getApplication()).apply {
            text = "会员"
            setPadding(8, 0, 8, 0)
            layoutParams = ViewGroup.MarginLayoutParams(10, 10).apply { marginStart = 4; marginEnd = 4 }
        }
        // measureTextWidth adds the horizontal padding (8 + 8) and the margins (4 + 4), so the
        // text width plus 24.
        assertEquals(view.paint.measureText("会员") + 24, view.measureTextWidth(), 0.01f)
        val row = LinearLayout(view.context).apply { addView(view); addView(View(context)) }
        // The plain View child adds nothing, so the row measures the same as its single TextView.
        assertEquals(view.measureTextWidth(), measureTextGroupWidth(row), 0.01f)

        view.addStrikethrough()
        assertTrue(view.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        view.removeStrikethrough()
        assertFalse(view.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)

        view.showMemberCode("ABCDEFGHIJK")
        assertEquals("ABC DEFGHI JK", view.text.toString())
        view.showMemberCode("ABCD")
        assertEquals("4", view.text.toString())
        view.showMemberCode(null)
        assertEquals("", view.text.toString())

        view.trueBold()
        assertEquals(Typeface.BOLD, view.typeface.style)
        // The named end argument lands at index 2 of the relative drawables, which run start, top,
        // end, bottom.
        view.setCompoundDrawables(end = android.R.drawable.ic_menu_gallery)
        assertNotNull(view.compoundDrawablesRelative[2])
        val icon = view.context.getDrawable(android.R.drawable.ic_menu_gallery)!!
        view.setRelativeCompoundDrawables(icon, null, null, null)
        // The drawable's bounds are set to its intrinsic size.
        assertEquals(icon.intrinsicWidth, view.compoundDrawablesRelative[0]!!.bounds.width())
    }

    @Test
    fun theChannelComesFromTheManifest() {
        val app = RuntimeEnvironment.getApplication()
        // The channel is read from the CHANNEL_NAME meta-data in the application info.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData = Bundle().apply { putString("CHANNEL_NAME", "oppo") }
        // the channel is read once a run: start from a run that has not read it yet, and leave the
        // next tests the run's own channel
        val fields = listOf("haveInit", "channel").map { name ->
            ChannelUtils::class.java.getDeclaredField(name).apply { isAccessible = true }
        }
        // The old values are kept so the finally block can restore them even if an assertion
        // fails, and clearing haveInit makes init read the manifest again.
        val before = fields.map { it.get(ChannelUtils) }
        fields[0].setBoolean(ChannelUtils, false)
        try {
            ChannelUtils.init(app)
            assertTrue(ChannelUtils.isOppoChannel())
            assertFalse(ChannelUtils.isHwChannel())
            assertEquals("oppo", ChannelUtils.getAppChannel())
            // The oppo channel maps to net channel 4.
            assertEquals(4, ChannelUtils.getNetChannel())
        } finally {
            fields.forEachIndexed { i, field -> field.set(ChannelUtils, before[i]) }
        }
    }
}

package com.lanrania.lib_base.utils

import android.app.Activity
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

    private val looper get() = shadowOf(Looper.getMainLooper())

    @Test
    fun asecondBackPressWithinTwoSecondsLeavesTheApp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var hints = 0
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
        assertEquals(listOf(2, 8, 17), spans.map { text.getSpanStart(it) })
        spans.forEach { it.onClick(View(RuntimeEnvironment.getApplication())) }
        assertEquals(listOf("《用户协议》", "《隐私政策》", "《用户协议》"), clicked)
        val paint = TextPaint()
        spans[0].updateDrawState(paint)
        assertEquals(0xFF4096FF.toInt(), paint.color)
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun dpIsScaledByTheScreenDensity() {
        assertEquals(39, DensityUtil.dp2px(RuntimeEnvironment.getApplication(), 13f))
    }

    @Test
    fun countdownTicksEverySecondThenFinishes() {
        val seen = mutableListOf<String>()
        countDownCoroutines(3, CoroutineScope(Dispatchers.Main), onTick = { seen += "$it" },
            onStart = { seen += "start" }, onFinish = { seen += "finish" })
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
        assertEquals(4, subscriber.received.single().type)
        assertEquals(true, subscriber.received.single().obj)
    }

    @Test
    fun analyticsEventsGoToUmeng() {
        // runs through Umeng's own SDK, which keeps and sends nothing before the privacy-consent init
        // (that would reach Umeng's servers); this fails if the SDK cannot load or rejects the call
        MobClickUtils.trackEvent(RuntimeEnvironment.getApplication(), "retention_dialog_pay")
    }
}

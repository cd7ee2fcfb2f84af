/*
 * Runs the media player helper through a whole session against Robolectric's ShadowMediaPlayer:
 * playing, pausing, resuming, completing, looping, stopping, and stopping before preparation ends.
 * All calls go through the singleton MediaPlayerUtils and its one listener, so the events list
 * gathers the callbacks of every step in order. The paused main looper decides when preparation
 * and completion happen.
 */
package com.lanrania.lib_base.utils

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MediaPlayerUtilsTest {

    @Test
    fun playsPausesResumesLoopsAndStops() {
        val url = "https://media.test/song.mp3"
        // The clip lasts 3000 ms and takes no time to prepare, so one idle() starts it and 4 s of
        // looper time takes it past its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(3000, 0))
        val events = mutableListOf<String>()
        MediaPlayerUtils.setListener(object : MediaPlayerUtils.PlaybackListener {
            override fun onStart() { events += "start" }
            override fun onPause() { events += "pause" }
            override fun onContinue() { events += "continue" }
            override fun onStop() { events += "stop" }
            override fun onCompletion() { events += "completion" }
            override fun onError() { events += "error" }
        })
        val looper = shadowOf(Looper.getMainLooper())

        MediaPlayerUtils.start(url)
        looper.idle()
        assertTrue(MediaPlayerUtils.isPlaying())
        MediaPlayerUtils.pause()
        MediaPlayerUtils.resume()
        looper.idleFor(Duration.ofSeconds(4))
        assertEquals(listOf("start", "pause", "continue", "completion"), events)
        assertFalse(MediaPlayerUtils.isPlaying())

        // looping starts the song again from 0 when it ends
        MediaPlayerUtils.setLooping(true)
        MediaPlayerUtils.start(url)
        looper.idle()
        looper.idleFor(Duration.ofSeconds(4))
        assertTrue(MediaPlayerUtils.isPlaying())
        MediaPlayerUtils.stop()
        // With looping on, the restart at the end reports a second start instead of completion,
        // and stop adds stop.
        assertEquals(listOf("start", "pause", "continue", "completion", "start", "start", "stop"), events)
        assertFalse(MediaPlayerUtils.isPlaying())

        // stopped before it is prepared: it never starts
        MediaPlayerUtils.start(url)
        MediaPlayerUtils.stop()
        looper.idle()
        assertFalse(MediaPlayerUtils.isPlaying())
        // Stopping before preparation means no callback fires at all, so the count stays at the 7
        // events above.
        assertEquals(7, events.size)
    }
}

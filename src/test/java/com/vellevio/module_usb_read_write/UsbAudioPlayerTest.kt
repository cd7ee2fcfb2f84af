/*
 * Drives the audio player end to end on a mounted test drive. The test lists the drive, opens
 * UsbAudioPlayerActivity through its open helper, catches the intent that was started and builds
 * the activity from it with Robolectric. It then reads the view model from that activity for state
 * while clicking the play/pause, next and previous buttons and checking the status views. Playback
 * is served by Robolectric's shadow MediaPlayer, which setUp gives a fixed length for every
 * source.
 */
package com.vellevio.module_usb_read_write

import android.os.Looper
import android.view.View
import com.vellevio.module_usb_read_write.audio.UsbAudioPlayerActivity
import com.vellevio.module_usb_read_write.audio.UsbAudioPlayerViewModel
import androidx.lifecycle.ViewModelProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class UsbAudioPlayerTest {
    @get:Rule val temp = TemporaryFolder()
    private lateinit var drives: StandInDrive
    private lateinit var drive: File

    @Before fun setUp() {
        drives = StandInDrive(temp.root)
        drive = drives.mountOne()
        // Every source reports a length of 180 000 ms with no preparation delay, so a seek to 60
        // 000 ms lies inside the track.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(180_000, 0) }
        // the shared AndroidViewModelFactory keeps the Application of the first test that made one
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }

    @After fun tearDown() = UsbDriveManager.release()

    /**
     * Kept in a field only so that a failed wait can print the player state.
     */
    private var model: UsbAudioPlayerViewModel? = null

    private fun until(what: String, check: () -> Boolean) {
        // Up to 500 looper turns 10 ms apart; the check runs after each idle, so work posted to
        // the main thread is seen.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(10)
        }
        fail("waited in vain for $what: ${model?.state?.value}")
    }

    @Test
    fun aQueueFromTheDriveIsPlayedPausedSkippedAndSeekedAndProtectedSongsAreRefused() {
        listOf("a.mp3", "b.mp3", "c.ncm", "cover.jpg").forEach { File(drive, it).writeText("audio $it") }
        // Sorted by name the list is a.mp3, b.mp3, c.ncm, cover.jpg, so files[0] is the track that
        // should start.
        val files = runBlocking { UsbDriveManager.listFiles("/") }.getOrNull()!!.sortedBy { it.name }
        UsbAudioPlayerActivity.open(drives.context, files[0], files)
        var intent: android.content.Intent? = null
        // open only starts an activity, so the intent it started is taken from the shadow
        // application and used to build the activity.
        until("the player to start") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { intent = it } != null }

        val activity = Robolectric.buildActivity(UsbAudioPlayerActivity::class.java, intent).setup().get()
        val model = ViewModelProvider(activity)[UsbAudioPlayerViewModel::class.java].also { model = it }
        until("a.mp3 to play") { model.state.value.playing }
        // The queue keeps the two mp3 files and the .ncm file but drops cover.jpg.
        assertEquals(listOf("a.mp3", "b.mp3", "c.ncm"), model.tracks.map { it.name })
        // No file with the usb_audio_queue_ prefix may remain in the cache folder once playback
        // has started.
        assertTrue(drives.context.cacheDir.listFiles()!!.none { it.name.startsWith("usb_audio_queue_") })
        val status = activity.requireViewById<android.widget.TextView>(R.id.audioStatus)
        assertEquals("正在播放", status.text.toString())
        assertEquals("a.mp3", activity.requireViewById<android.widget.TextView>(R.id.audioName).text.toString())

        activity.requireViewById<View>(R.id.audioPlayPause).performClick()
        until("the pause to show") { status.text.toString() == "已暂停" }
        activity.requireViewById<View>(R.id.audioNext).performClick()
        until("b.mp3 to play") { model.state.value.track?.name == "b.mp3" && model.state.value.playing }
        model.seek(60_000)
        assertEquals(60_000, model.state.value.position)

        activity.requireViewById<View>(R.id.audioNext).performClick()
        // c.ncm is refused rather than played: the state reports an error, the retry button is
        // hidden and play/pause is disabled.
        until("c.ncm to be refused") { model.state.value.error }
        assertEquals("该音频为加密格式，无法在此播放，可尝试用其他应用打开", status.text.toString())
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.audioRetry).visibility)
        assertFalse(activity.requireViewById<View>(R.id.audioPlayPause).isEnabled)

        // Going back from the refused track returns to b.mp3 and plays it again.
        activity.requireViewById<View>(R.id.audioPrevious).performClick()
        until("b.mp3 to play again") { model.state.value.track?.name == "b.mp3" && model.state.value.playing }
    }
}

/*
 * Plays a queue of audio files from a USB drive. The activity acts only as a view over
 * UsbAudioPlayerViewModel: buttons and the seek bar forward commands to the model, and each state
 * the model emits is drawn back into the widgets by render. The companion's open writes the chosen
 * file and its list to AudioQueueStore on the IO dispatcher and puts only the returned token in
 * the intent. onCreate reads that token and hands it to the model. onStart and onStop report
 * foreground status, and the exporting flag overrides the drawn state while a track is handed to
 * another app.
 */
package com.vellevio.module_usb_read_write.audio

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.vellevio.module_usb_read_write.R
import com.vellevio.module_usb_read_write.UsbDriveManager
import com.vellevio.module_usb_read_write.databinding.ActivityUsbAudioPlayerBinding
import com.vellevio.module_usb_read_write.model.UsbFileInfo
import com.vellevio.module_usb_read_write.share.UsbShareHelper
import com.lanrania.lib_base.utils.EdgeToEdgeUtils

import java.util.Locale
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UsbAudioPlayerActivity : AppCompatActivity() {
    private lateinit var binding: ActivityUsbAudioPlayerBinding
    private lateinit var model: UsbAudioPlayerViewModel
    /**
     * True while a finger is on the seek bar. It stops render from overwriting the thumb and holds
     * back seeks until release.
     */
    private var dragging = false
    /**
     * Set for the whole of openExternal's coroutine. While true, render shows the spinner and
     * disables nearly every control.
     */
    private var exporting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUsbAudioPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        EdgeToEdgeUtils.applySystemBarInsets(this, binding.root)
        volumeControlStream = AudioManager.STREAM_MUSIC
        model = ViewModelProvider(this)[UsbAudioPlayerViewModel::class.java]
        // Without a queue token the activity finishes here, before any listener is wired or the
        // model is initialized.
        val token = intent.getStringExtra(QUEUE) ?: return finish()

        binding.audioToolbar.setNavigationOnClickListener { finish() }
        binding.audioPlayPause.setOnClickListener { model.toggle() }
        binding.audioPrevious.setOnClickListener { model.previous() }
        binding.audioNext.setOnClickListener { model.next() }
        binding.audioRepeat.setOnClickListener { model.toggleRepeat() }
        binding.audioRetry.setOnClickListener { model.retry() }
        binding.audioPlaylist.setOnClickListener { showPlaylist() }
        binding.audioExternal.setOnClickListener { openExternal() }
        binding.audioSeek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) { dragging = true }
            // The elapsed label follows every user move. During a drag, only onStopTrackingTouch
            // seeks, so one drag gives one seek. A user change that comes without a touch, such as
            // from keys, seeks at once.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) binding.audioElapsed.text = progress.formatTime()
                if (fromUser && !dragging) model.seek(progress)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                dragging = false
                model.seek(seekBar.progress)
            }
        })

        // The state is collected only while STARTED and is collected again on each return to the
        // foreground.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                model.state.collect { render(it) }
            }
        }
        model.initialize(token)
    }

    override fun onStart() {
        super.onStart()
        if (::model.isInitialized) model.setForeground(true)
    }

    override fun onStop() {
        // A configuration change such as rotation keeps the foreground flag set, because the
        // ViewModel outlives the recreated activity.
        if (::model.isInitialized && !isChangingConfigurations) model.setForeground(false)
        super.onStop()
    }

    private fun render(state: AudioPlayerState) {
        val track = state.track
        binding.audioName.text = track?.name ?: getString(R.string.usb_audio_title)
        binding.audioDetails.text = track?.run {
            // A name with no dot falls back to a fixed label. For "song.mp3" the details show
            // "MP3".
            val extension = name.substringAfterLast('.', "音频")
            getString(R.string.usb_audio_details, extension.uppercase(Locale.ROOT), readableSize)
        }.orEmpty()
        // The index is zero-based, so index 0 of 5 shows as position 1 of 5. With an empty queue
        // the subtitle is cleared.
        binding.audioToolbar.subtitle = if (state.count > 0) getString(R.string.usb_audio_track_position, state.index + 1, state.count) else null
        // The first matching case wins: the exporting text, then a model message, then loading,
        // then playing or paused.
        val status = when {
            exporting -> "正在准备使用其他应用打开…"
            state.message != null -> state.message
            state.loading -> getString(R.string.usb_audio_preparing)
            state.playing -> getString(R.string.usb_audio_playing)
            else -> getString(R.string.usb_audio_paused)
        }
        binding.audioStatus.text = status
        binding.audioStatus.setTextColor(getColor(if (state.error) R.color.usb_error else R.color.usb_text_secondary))
        binding.audioLoading.visibility = if (state.loading || exporting) View.VISIBLE else View.GONE
        binding.audioPlayPause.setText(if (state.playing) R.string.usb_audio_pause else R.string.usb_audio_play)
        binding.audioPlayPause.isEnabled = state.ready && !exporting
        binding.audioSeek.isEnabled = state.ready && state.duration > 0 && !exporting
        // Previous and next are limited by the queue bounds. With count 0, index < -1 is false, so
        // next stays disabled.
        binding.audioPrevious.isEnabled = state.index > 0 && !exporting
        binding.audioNext.isEnabled = state.index < state.count - 1 && !exporting
        binding.audioPlaylist.isEnabled = state.count > 0 && !exporting
        binding.audioRepeat.isEnabled = state.count > 0 && !exporting
        binding.audioRepeat.setText(if (state.repeatOne) R.string.usb_audio_repeat_one else R.string.usb_audio_sequential)
        binding.audioRepeat.isSelected = state.repeatOne
        // Retry appears only for a failed track whose name AudioFormats.isProtected does not flag.
        binding.audioRetry.visibility = if (state.error && track != null && !AudioFormats.isProtected(track.name)) View.VISIBLE else View.GONE
        binding.audioRetry.isEnabled = !exporting
        binding.audioExternal.isEnabled = track != null && !state.loading && !exporting
        if (!dragging) {
            // The max is clamped to at least 1, so a duration of 0 still gives the bar a nonzero
            // range.
            binding.audioSeek.max = state.duration.coerceAtLeast(1)
            binding.audioSeek.progress = state.position
            binding.audioElapsed.text = state.position.formatTime()
        }
        binding.audioDuration.text = state.duration.formatTime()
    }

    private fun showPlaylist() {
        val names = model.tracks.map { it.name }.toTypedArray()
        // An empty queue opens no dialog.
        if (names.isEmpty()) return
        MaterialAlertDialogBuilder(this, R.style.Theme_UsbFileManager_Dialog)
            .setTitle(R.string.usb_audio_playlist)
            .setSingleChoiceItems(names, model.state.value.index) { dialog, index ->
                dialog.dismiss(); model.select(index)
            }
            .setNegativeButton(R.string.usb_cancel, null)
            .show()
    }

    private fun openExternal() {
        val track = model.state.value.track ?: return
        if (exporting) return
        // Playback is paused and the exporting state is drawn at once, so the controls lock before
        // the URI is produced.
        model.pause()
        exporting = true; render(model.state.value)
        lifecycleScope.launch {
            try {
                val uri = model.externalUri()
                val extension = track.name.substringAfterLast('.', "").lowercase(Locale.ROOT)
                val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "audio/*"
                startActivity(Intent.createChooser(UsbShareHelper.buildViewIntent(uri, type), getString(R.string.usb_audio_open_external)))
            } catch (_: ActivityNotFoundException) {
                Toast.makeText(this@UsbAudioPlayerActivity, "未找到可以播放此音频的应用", Toast.LENGTH_LONG).show()
            } catch (error: Exception) {
                // Cancellation is rethrown so that a lifecycle ending is not shown to the user as
                // a read error.
                if (error is CancellationException) throw error
                Toast.makeText(this@UsbAudioPlayerActivity, error.message ?: "歌曲读取失败", Toast.LENGTH_LONG).show()
            } finally {
                // This runs on success, failure and cancellation alike, so the controls always
                // unlock.
                exporting = false; render(model.state.value)
            }
        }
    }

    private fun Int.formatTime(): String {
        // Negative values are clamped to 0 and milliseconds are truncated to seconds. For example,
        // 65000 gives "01:05" and 3725000 gives "1:02:05".
        val seconds = coerceAtLeast(0) / 1000
        return if (seconds >= 3600) String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        else String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60)
    }

    override fun onResume() {
        super.onResume()
        // This is posted to the decor view's queue and reapplied on every resume. It gives both
        // system bars a fixed colour and turns off their light appearance.
        window.decorView.post {
            WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = false
            window.statusBarColor = Color.parseColor("#071F19")
            window.navigationBarColor = Color.parseColor("#071F19")
            WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightNavigationBars = false
        }
    }

    companion object {
        private const val QUEUE = "usb_audio_queue"

        fun open(context: Context, selected: UsbFileInfo, files: List<UsbFileInfo>) {
            // The cache generation is read before the asynchronous write, so the queue is tied to
            // the drive state at the moment of the call.
            val generation = UsbDriveManager.cacheGeneration
            // A context that is not a LifecycleOwner gets a new main-thread scope that no
            // lifecycle cancels.
            val scope = (context as? LifecycleOwner)?.lifecycleScope
                ?: CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
            scope.launch {
                var token: String? = null
                var opened = false
                try {
                    token = withContext(Dispatchers.IO) {
                        AudioQueueStore.write(context, selected, files, generation)
                    }
                    context.startActivity(Intent(context, UsbAudioPlayerActivity::class.java).apply {
                        // Starting an activity from a non-Activity context needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        putExtra(QUEUE, token)
                    })
                    opened = true
                } catch (error: Exception) {
                    // Cancellation propagates without a toast. The finally block still runs to
                    // clean up.
                    if (error is CancellationException) throw error
                    Toast.makeText(
                        context,
                        error.message ?: "无法打开播放器，请重试",
                        Toast.LENGTH_LONG,
                    ).show()
                } finally {
                    // The queue file is only kept when the player was actually started.
                    if (!opened) {
                        // The token stays null if the write itself failed, so nothing is deleted.
                        // A written queue whose activity start failed or was cancelled is removed.
                        token?.let {
                            AudioQueueStore.file(context, it).delete()
                        }
                    }
                }
            }
        }
    }
}

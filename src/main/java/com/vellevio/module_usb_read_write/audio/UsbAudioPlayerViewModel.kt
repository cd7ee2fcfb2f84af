package com.vellevio.module_usb_read_write.audio

import android.app.Application
import android.media.MediaPlayer
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.vellevio.module_usb_read_write.R
import com.vellevio.module_usb_read_write.model.UsbFileInfo
import com.vellevio.module_usb_read_write.share.UsbShareHelper
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * 播放器页的播放队列与 MediaPlayer。U 盘上的歌曲先导出到分享缓存再播放（队列记录的内容版本
 * 变化后拒绝读取），系统方式打开的 content:// 歌曲直接播放；加密格式不播放。
 */
class UsbAudioPlayerViewModel(application: Application) : AndroidViewModel(application) {
    private val app = application
    private val _state = MutableStateFlow(AudioPlayerState())
    val state: StateFlow<AudioPlayerState> = _state.asStateFlow()

    var tracks: List<UsbFileInfo> = emptyList()
        private set

    private var generation = 0L
    private var started = false
    private var player: MediaPlayer? = null
    private var loadJob: Job? = null
    private var progressJob: Job? = null
    private var foreground = true
    private var resumeOnForeground = false

    /** 读取 [token] 对应的播放队列（读后删除队列文件）并开始播放选中的歌曲；配置变更后再次调用无效。 */
    fun initialize(token: String) {
        if (started) return
        started = true
        viewModelScope.launch {
            val queue = try {
                withContext(Dispatchers.IO) {
                    try {
                        AudioQueueStore.read(app, token)
                    } finally {
                        runCatching { AudioQueueStore.file(app, token).delete() }
                    }
                }
            } catch (error: Exception) {
                if (error is CancellationException) throw error
                return@launch fail(app.getString(R.string.usb_audio_source_unavailable))
            }
            tracks = queue.files
            generation = queue.generation
            if (tracks.isEmpty()) return@launch fail(app.getString(R.string.usb_audio_empty_playlist))
            load(queue.selected.coerceIn(tracks.indices))
        }
    }

    fun toggle() = if (_state.value.playing) pause() else play()

    fun pause() {
        resumeOnForeground = false
        val current = player ?: return
        if (_state.value.playing) current.pause()
        stopProgress(current)
    }

    fun previous() {
        if (_state.value.index > 0) load(_state.value.index - 1)
    }

    fun next() {
        if (_state.value.index < tracks.size - 1) load(_state.value.index + 1)
    }

    fun select(index: Int) {
        if (index in tracks.indices) load(index)
    }

    fun retry() {
        if (tracks.isNotEmpty()) load(_state.value.index)
    }

    fun toggleRepeat() = _state.update { it.copy(repeatOne = !it.repeatOne) }

    fun seek(ms: Int) {
        val current = player ?: return
        if (!_state.value.ready) return
        val target = ms.coerceIn(0, _state.value.duration)
        current.seekTo(target)
        _state.update { it.copy(position = target) }
    }

    /** 离开前台时暂停，回到前台时继续被暂停的播放。 */
    fun setForeground(value: Boolean) {
        foreground = value
        if (!value && _state.value.playing) {
            pause()
            resumeOnForeground = true
        } else if (value && resumeOnForeground) {
            resumeOnForeground = false
            play()
        }
    }

    /** 供其他应用打开当前歌曲的 URI。 */
    suspend fun externalUri(): Uri = sourceUri(_state.value.track ?: throw IOException(app.getString(R.string.usb_audio_empty_playlist)))

    private fun play() {
        val current = player ?: return
        if (!_state.value.ready) return
        current.start()
        _state.update { it.copy(playing = true, message = null) }
        progressJob?.cancel()
        progressJob = viewModelScope.launch {
            while (isActive) {
                _state.update { it.copy(position = current.currentPosition) }
                delay(500)
            }
        }
    }

    private fun stopProgress(current: MediaPlayer) {
        progressJob?.cancel()
        _state.update { it.copy(playing = false, position = current.currentPosition) }
    }

    private fun load(index: Int) {
        loadJob?.cancel()
        progressJob?.cancel()
        releasePlayer()
        val track = tracks[index]
        _state.update {
            AudioPlayerState(track = track, index = index, count = tracks.size, repeatOne = it.repeatOne)
        }
        if (AudioFormats.isProtected(track.name)) return fail(app.getString(R.string.usb_audio_unsupported))
        loadJob = viewModelScope.launch {
            val uri = try {
                sourceUri(track)
            } catch (error: Exception) {
                if (error is CancellationException) throw error
                return@launch fail(error.message ?: app.getString(R.string.usb_audio_read_failed))
            }
            val prepared = MediaPlayer().also { player = it }
            try {
                prepared.setDataSource(app, uri)
                suspendCancellableCoroutine<Unit> { continuation ->
                    prepared.setOnPreparedListener { continuation.resume(Unit) }
                    prepared.setOnErrorListener { _, what, _ ->
                        continuation.resumeWithException(IOException("MediaPlayer error $what")); true
                    }
                    prepared.prepareAsync()
                }
            } catch (error: Exception) {
                if (error is CancellationException) throw error
                return@launch fail(app.getString(R.string.usb_audio_read_failed))
            }
            prepared.setOnCompletionListener { completed() }
            prepared.setOnErrorListener { _, _, _ -> fail(app.getString(R.string.usb_audio_read_failed)); true }
            _state.update { it.copy(loading = false, ready = true, duration = prepared.duration.coerceAtLeast(0)) }
            if (foreground) play() else resumeOnForeground = true
        }
    }

    private fun completed() {
        val current = player ?: return
        when {
            _state.value.repeatOne -> {
                current.seekTo(0)
                play()
            }
            _state.value.index < tracks.size - 1 -> load(_state.value.index + 1)
            else -> {
                progressJob?.cancel()
                _state.update { it.copy(playing = false, position = it.duration, message = app.getString(R.string.usb_audio_completed)) }
            }
        }
    }

    private suspend fun sourceUri(track: UsbFileInfo): Uri =
        if (track.path.startsWith("content://")) {
            Uri.parse(track.path)
        } else {
            // 队列生成后 U 盘换过或内容变过时抛出“U 盘连接或文件已变化”
            UsbShareHelper.exportToCacheAndGetUri(app, track, sourceGeneration = generation)
        }

    private fun fail(message: String) {
        progressJob?.cancel()
        _state.update { it.copy(loading = false, ready = false, playing = false, error = true, message = message) }
    }

    private fun releasePlayer() {
        player?.let { runCatching { it.release() } }
        player = null
    }

    override fun onCleared() {
        releasePlayer()
    }
}

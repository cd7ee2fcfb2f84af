/*
 * Plays one audio URL at a time through a single shared MediaPlayer that is created on first use,
 * and tracks prepared, playing and looping state in this object's fields. start resets the player,
 * sets the source and prepares it asynchronously. Playback begins only in the prepared callback,
 * and that callback's prepared flag is what seekAndPlay, resume and completion handling check. The
 * control methods catch and log their exceptions and report changes to the one registered
 * PlaybackListener.
 */
package com.lanrania.lib_base.utils

import android.media.MediaPlayer
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils

object MediaPlayerUtils {

    private val player: MediaPlayer by lazy { MediaPlayer() }
    /**
     * Set true only by the prepared callback; stop, start and a caught exception in start clear
     * it.
     */
    private var prepared = false
    private var playing = false
    private var looping = false
    private var listener: PlaybackListener? = null

    interface PlaybackListener {
        fun onStart()
        fun onPause()
        fun onContinue()
        fun onStop()
        fun onCompletion()
        fun onError()
    }

    fun start(url: String) {
        // Cleared first, so a completion or seek that arrives while the new source prepares is not
        // treated as playback of the old one.
        prepared = false

        if (player.isPlaying) {
            player.stop()
        }

        // reset returns the player to the idle state that setDataSource requires, whatever state
        // it was in.
        player.reset()

        try {
            // An empty URL shows a toast and returns after the reset, which leaves the player idle
            // with no source.
            if (url.isEmpty()) {
                ToastUtils.showShort("音频播放失败")
                return
            }

            player.setDataSource(url)
            player.prepareAsync()

            player.setOnPreparedListener {
                it.start()
                playing = true
                prepared = true
                listener?.onStart()
            }

            player.setOnErrorListener { _, what, extra ->
                stop()
                listener?.onError()
                LogUtils.d("播放出错: what=$what extra=$extra")
                // Returning false makes MediaPlayer also call the completion listener; stop has
                // already cleared prepared, so that call returns early.
                false
            }

            player.setOnCompletionListener {
                // Completion without a successful prepare means the source could not be played
                if (!prepared) {
                    LogUtils.d("音频文件损坏或出现未知错误")
                    return@setOnCompletionListener
                }
                // Looping restarts from 0 through seekAndPlay, which sends onStart again instead
                // of onCompletion.
                if (looping) {
                    seekAndPlay(0)
                } else {
                    playing = false
                    listener?.onCompletion()
                }
            }
        } catch (e: Throwable) {
            playing = false
            prepared = false
            LogUtils.d("播放异常: ${e.message}")
        }
    }

    fun seekAndPlay(positionMs: Long) {
        try {
            if (!prepared) return
            if (player.isPlaying) player.pause()
            // A negative position pauses the player if it was playing, then neither seeks nor
            // restarts it.
            if (positionMs >= 0) {
                player.seekTo(positionMs.toInt())
                player.start()
                listener?.onStart()
            }
        } catch (e: Throwable) {
            LogUtils.d("定位播放异常: ${e.message}")
        }
    }

    fun pause() {
        try {
            if (player.isPlaying) {
                player.pause()
                playing = false
                listener?.onPause()
            }
        } catch (e: Throwable) {
            LogUtils.d("暂停异常: ${e.message}")
        }
    }

    fun resume() {
        try {
            if (prepared && !player.isPlaying) {
                player.start()
                listener?.onContinue()
            }
        } catch (e: Throwable) {
            LogUtils.d("继续播放异常: ${e.message}")
        }
    }

    fun stop() {
        try {
            // The flags are always cleared. The player is stopped, reset and onStop sent while
            // audio is loaded, playing or paused; otherwise it is only reset, which drops a
            // prepare still running so its callback cannot start playback later.
            val loaded = prepared
            prepared = false
            playing = false
            if (player.isPlaying || loaded) {
                player.stop()
                player.reset()
                listener?.onStop()
            } else {
                player.reset()
            }
        } catch (e: Throwable) {
            LogUtils.d("停止播放异常: ${e.message}")
        }
    }

    /**
     * Reads the player directly, not the playing flag.
     */
    fun isPlaying(): Boolean = player.isPlaying

    fun currentPosition(): Int = player.currentPosition

    fun setLooping(loop: Boolean) {
        looping = loop
    }

    /**
     * Only one listener is held, so a later call replaces the earlier one.
     */
    fun setListener(l: PlaybackListener) {
        listener = l
    }
}

/*
 * Saves an audio play queue as a JSON file in the app cache and reads it back by token. write
 * filters and deduplicates the files, stores the selected index and a generation number, and
 * returns a random file name. read goes through file, which rejects names of any other shape.
 */
package com.vellevio.module_usb_read_write.audio

import android.content.Context
import com.vellevio.module_usb_read_write.model.UsbFileInfo
import java.io.File
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

internal object AudioQueueStore {
    data class Queue(
        val files: List<UsbFileInfo>,
        val selected: Int,
        val generation: Long
    )

    fun write(
        context: Context,
        selected: UsbFileInfo,
        files: List<UsbFileInfo>,
        generation: Long
    ): String {
        /**
         * selected is appended so it is kept even when files lacks it, provided it is audio;
         * distinctBy keeps the first entry for each path, so a duplicate stays at its earlier
         * position.
         */
        val clean = (files + selected)
            .filter { !it.isDirectory && com.vellevio.module_usb_read_write.audio.AudioFormats.isAudio(it.name) }
            .distinctBy { it.path }
        val queue = JSONArray()
        clean.forEach { file ->
            queue.put(
                JSONObject()
                    .put("name", file.name)
                    .put("path", file.path)
                    .put("size", file.size)
                    .put("modified", file.lastModified)
                    .put("display", file.displayPath)
            )
        }
        val token = "usb_audio_queue_${UUID.randomUUID()}.json"
        file(context, token).writeText(
            JSONObject()
                .put("files", queue)
                .put("selected", clean.indexOfFirst { it.path == selected.path })
                .put("generation", generation)
                .toString()
        )
        return token
    }

    fun read(context: Context, token: String): Queue {
        // A missing file or a missing key throws instead of returning an empty queue.
        val root = JSONObject(file(context, token).readText())
        val array = root.getJSONArray("files")
        val files = List(array.length()) { index ->
            val item = array.getJSONObject(index)
            UsbFileInfo(
                name = item.getString("name"),
                path = item.getString("path"),
                size = item.getLong("size"),
                lastModified = item.getLong("modified"),
                isDirectory = false,
                displayPath = item.getString("display")
            )
        }
        // Restored entries are always non-directories, and selected comes back as it was stored,
        // including -1.
        return Queue(files, root.getInt("selected"), root.getLong("generation"))
    }

    fun file(context: Context, token: String): File {
        // Only accept token names of the form produced by write()
        require(token.matches(Regex("usb_audio_queue_[a-f0-9-]+\\.json"))) {
            "播放列表已失效，请重新选择歌曲"
        }
        return File(context.cacheDir, token)
    }
}

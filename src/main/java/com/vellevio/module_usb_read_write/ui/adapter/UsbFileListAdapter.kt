/*
 * Shows USB file entries in a RecyclerView as a list or a grid, with selection checkboxes and
 * image thumbnails that load in the background. The adapter holds the display state: the grid
 * flag, the search-path flag, selection mode and the selected paths. Each FileViewHolder reads
 * that state during bind. Selection changes are sent as a marker payload, so only the checkbox,
 * activation and alpha are rebound. Thumbnail loads run in the lifecycleOwner's scope and are
 * cancelled on recycle or detach, then restarted on attach if the load never finished.
 */
package com.vellevio.module_usb_read_write.ui.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.vellevio.module_usb_read_write.R
import com.vellevio.module_usb_read_write.audio.AudioFormats
import com.vellevio.module_usb_read_write.databinding.ItemUsbFileBinding
import com.vellevio.module_usb_read_write.model.UsbFileInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * loadThumbnail is called on Dispatchers.IO with the file's path. A null result makes the holder
 * fall back to the type icon. onItemLongClick's Boolean is returned from the long-click listener,
 * so it decides whether the long press is consumed.
 */
class UsbFileListAdapter(
    private val lifecycleOwner: LifecycleOwner,
    private val loadThumbnail: suspend (path: String) -> Bitmap?,
    private val onItemClick: (UsbFileInfo) -> Unit,
    private val onItemLongClick: (UsbFileInfo) -> Boolean,
    private val onMoreClick: (View, UsbFileInfo) -> Unit,
) : ListAdapter<UsbFileInfo, UsbFileListAdapter.FileViewHolder>(DIFF_CALLBACK) {

    private var isGridMode = false
    private var isSelectionMode = false
    private var showSearchPath = false
    /**
     * Replaced as a whole on each update, so updateSelectionState can diff the old set against the
     * new one.
     */
    private var selectedPaths = setOf<String>()

    companion object {
        private val THUMB_EXT = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp")
        // Compared by identity (===) in onBindViewHolder, so no other payload object can be
        // mistaken for it.
        private val SELECTION_PAYLOAD = Any()

        // Items match by path and contents by equals. A file whose path changes is diffed as a
        // removal plus an insertion, not as an in-place change.
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<UsbFileInfo>() {
            override fun areItemsTheSame(old: UsbFileInfo, new: UsbFileInfo) = old.path == new.path
            override fun areContentsTheSame(old: UsbFileInfo, new: UsbFileInfo) = old == new
        }
    }

    /**
     * The grid flag changes getItemViewType, so every row has to be rebound to get the other
     * layout. The equality guard skips a full refresh when nothing changes.
     */
    fun setGridMode(grid: Boolean) {
        if (isGridMode != grid) {
            isGridMode = grid
            notifyDataSetChanged()
        }
    }

    fun setShowSearchPath(show: Boolean) {
        if (showSearchPath != show) {
            showSearchPath = show
            notifyDataSetChanged()
        }
    }

    /**
     * Stores the new state first, because the notified rebinds read selectedPaths and
     * isSelectionMode from the adapter.
     */
    fun updateSelectionState(paths: Set<String>, selectionMode: Boolean) {
        val oldSelected = this.selectedPaths
        val oldMode = this.isSelectionMode
        this.selectedPaths = paths
        this.isSelectionMode = selectionMode

        // If selection mode toggled, update all items to show/hide checkbox
        if (oldMode != selectionMode) {
            // Entering or leaving selection mode changes the checkbox and more-button visibility
            // on every row. All rows get the payload, but the thumbnails are not rebound.
            notifyItemRangeChanged(0, itemCount, SELECTION_PAYLOAD)
            return
        }

        // Otherwise, only update items whose selection status actually changed
        currentList.forEachIndexed { index, item ->
            val wasSelected = oldSelected.contains(item.path)
            val isSelected = paths.contains(item.path)
            if (wasSelected != isSelected) {
                notifyItemChanged(index, SELECTION_PAYLOAD)
            }
        }
    }

    /**
     * Cancelling here stops a finished load from drawing into a holder that is being reused for
     * another item.
     */
    override fun onViewRecycled(holder: FileViewHolder) {
        holder.cancelThumbJob()
        super.onViewRecycled(holder)
    }

    override fun onViewDetachedFromWindow(holder: FileViewHolder) {
        holder.cancelThumbJob()
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Restarts a load that detach cancelled. resumeThumbnail does nothing once the thumbnail has
     * already been applied.
     */
    override fun onViewAttachedToWindow(holder: FileViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.resumeThumbnail()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        // View type 1 is the grid layout. Both layouts bind through ItemUsbFileBinding, so they
        // must share the same view IDs.
        val layoutId = if (viewType == 1) R.layout.item_usb_file_grid else R.layout.item_usb_file
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return FileViewHolder(ItemUsbFileBinding.bind(view))
    }

    override fun getItemViewType(position: Int): Int = if (isGridMode) 1 else 0

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Any payload other than the selection marker forces a full bind. A batch made only of markers
     * runs just bindSelection. An empty list means a normal full bind.
     */
    override fun onBindViewHolder(holder: FileViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty()) {
            for (payload in payloads) {
                if (payload === SELECTION_PAYLOAD) continue
                // Content changed — full rebind
                holder.bind(getItem(position))
                return
            }
            holder.bindSelection(getItem(position))
            return
        }
        holder.bind(getItem(position))
    }

    inner class FileViewHolder(private val binding: ItemUsbFileBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Kept so resumeThumbnail can restart a load without the adapter position.
         */
        private var boundFile: UsbFileInfo? = null
        private var thumbJob: Job? = null
        /**
         * True from the start of a thumbnail load until its result, or the icon fallback, is
         * applied for the still-bound path.
         */
        var thumbnailLoadNeeded = false

        fun cancelThumbJob() {
            thumbJob?.cancel()
            thumbJob = null
        }

        fun resumeThumbnail() {
            if (!thumbnailLoadNeeded) return
            if (thumbJob?.isActive == true) return
            val file = boundFile ?: return
            // Only the icon resource is needed here, because bind already tinted the background.
            val (iconRes, _) = getIconAndColor(file)
            applyIconOrThumbnail(binding, file, iconRes)
        }

        fun bind(file: UsbFileInfo) {
            // Cancelled before the new file is stored, so a late result from the previous item
            // cannot land on this view.
            cancelThumbJob()
            boundFile = file
            thumbnailLoadNeeded = false

            binding.tvFileName.text = file.name

            if (isGridMode) {
                binding.tvFileSize.isVisible = true
                binding.tvFileSize.text = if (file.isDirectory) binding.root.context.getString(R.string.usb_folder_type) else file.readableSize
                
                // In grid mode, date is hidden, and search path is shown if in search result
                binding.tvFileDateDot.isVisible = false
                binding.tvFileDate.isVisible = false
                
                binding.tvFilePath.isVisible = showSearchPath
                // The default "/" covers names with no slash. "docs/a.txt" gives "docs" and
                // "a.txt" gives "/".
                binding.tvFilePath.text = file.displayPath.substringBeforeLast('/', "/")
                
                binding.root.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                // Assigning layoutParams back to the view makes it take the changed height and
                // request a new layout. Editing the height field alone does not.
                binding.root.layoutParams = binding.root.layoutParams
            } else {
                binding.root.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                binding.root.layoutParams = binding.root.layoutParams
                
                if (showSearchPath) {
                    val dirPath = file.displayPath.substringBeforeLast('/', "/")
                    binding.tvFilePath.isVisible = true
                    binding.tvFilePath.text = if (dirPath == "/") "/" else dirPath
                } else {
                    binding.tvFilePath.isVisible = false
                }

                if (file.isDirectory) {
                    binding.tvFileSize.isVisible = true
                    binding.tvFileSize.text = binding.root.context.getString(R.string.usb_folder_type)
                    binding.tvFileDateDot.isVisible = false
                    binding.tvFileDate.isVisible = false
                } else {
                    binding.tvFileSize.text = file.readableSize
                    binding.tvFileSize.isVisible = true
                    // A zero or negative timestamp hides both the date and its separator dot.
                    // formatDate returns "" for such timestamps anyway.
                    binding.tvFileDateDot.isVisible = file.lastModified > 0
                    binding.tvFileDate.isVisible = file.lastModified > 0
                    binding.tvFileDate.text = formatDate(file.lastModified)
                }
            }

            val (iconRes, tintColor) = getIconAndColor(file)
            // mutate() keeps the tint from spreading to other views that share the same background
            // drawable.
            binding.viewIconBg.background?.mutate()?.setTint(tintColor)

            bindSelection(file)
            applyIconOrThumbnail(binding, file, iconRes)

            // Listeners
            binding.root.setOnClickListener {
                onItemClick(file)
            }
            binding.root.setOnLongClickListener {
                onItemLongClick(file)
            }
            
            // Checkbox click behaves like a click on the item
            binding.checkboxSelect.setOnClickListener {
                onItemClick(file)
            }
            
            binding.ivMore.setOnClickListener { v ->
                onMoreClick(v, file)
            }

            // Accessibility
            binding.ivMore.contentDescription = "${file.name}，更多操作"
            binding.checkboxSelect.contentDescription = "选择 ${file.name}"
        }

        /**
         * Only reads adapter state, so it can run alone for selection payloads without touching
         * the thumbnail or the texts.
         */
        fun bindSelection(file: UsbFileInfo) {
            if (isSelectionMode) {
                binding.checkboxSelect.isVisible = true
                binding.checkboxSelect.isChecked = selectedPaths.contains(file.path)
                binding.root.isActivated = selectedPaths.contains(file.path)
                binding.ivFileIcon.alpha = if (selectedPaths.contains(file.path)) 0.7f else 1.0f
                binding.ivMore.isVisible = false
            } else {
                binding.checkboxSelect.isVisible = false
                binding.root.isActivated = false
                binding.ivFileIcon.alpha = 1.0f
                binding.ivMore.isVisible = true
            }
        }

        private fun applyIconOrThumbnail(binding: ItemUsbFileBinding, file: UsbFileInfo, iconRes: Int) {
            // Cleared first, so the previous item's image does not show while the new thumbnail
            // loads.
            binding.ivFileIcon.setImageDrawable(null)
            
            // Thumbnails are limited to THUMB_EXT. svg and heic still get the image icon from
            // getIconAndColor, but they show no thumbnail.
            if (!file.isDirectory && shouldLoadThumb(file.name)) {
                thumbnailLoadNeeded = true
                binding.ivFileIcon.scaleType = ImageView.ScaleType.CENTER_CROP
                binding.ivFileIcon.setPadding(0, 0, 0, 0)
                
                val path = file.path // Snapshot of the path to compare after loading
                // repeatOnLifecycle runs the block each time the owner reaches STARTED and cancels
                // it when the owner drops below STARTED. A load interrupted by a stop is therefore
                // retried on the next start. The thumbnailLoadNeeded check skips the retry after
                // success.
                thumbJob = lifecycleOwner.lifecycleScope.launch {
                    lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                        if (!thumbnailLoadNeeded) return@repeatOnLifecycle
                        
                        val bitmap = withContext(Dispatchers.IO) { 
                            loadThumbnail(path) 
                        }
                        
                        // Verify we are still on the same view holder and data matches
                        if (bindingAdapterPosition == RecyclerView.NO_POSITION) return@repeatOnLifecycle
                        // runCatching returns null if the list has shrunk and the position is out
                        // of range, so the load is dropped instead of throwing.
                        val currentItem = runCatching { getItem(bindingAdapterPosition) }.getOrNull()
                        if (currentItem?.path != path) return@repeatOnLifecycle

                        thumbnailLoadNeeded = false
                        if (bitmap != null) {
                            binding.ivFileIcon.setImageBitmap(bitmap)
                        } else {
                            // Same sizing as the branch for files without a thumbnail, so a failed
                            // load looks like any plain icon.
                            binding.ivFileIcon.scaleType = ImageView.ScaleType.CENTER_INSIDE
                            // Two density-independent pixels: at density 3.0 the padding is 6 px
                            // on each side.
                            val padding = (2 * binding.root.resources.displayMetrics.density).toInt()
                            binding.ivFileIcon.setPadding(padding, padding, padding, padding)
                            binding.ivFileIcon.setImageResource(iconRes)
                        }
                    }
                }
            } else {
                binding.ivFileIcon.scaleType = ImageView.ScaleType.CENTER_INSIDE
                val padding = (2 * binding.root.resources.displayMetrics.density).toInt()
                binding.ivFileIcon.setPadding(padding, padding, padding, padding)
                binding.ivFileIcon.setImageResource(iconRes)
            }
        }

        private fun shouldLoadThumb(name: String): Boolean {
            // Only the part after the last dot counts, and case is ignored. "Photo.JPG" gives
            // "jpg", "a.tar.gz" gives "gz", and a name with no dot gives "", which never matches.
            val ext = name.substringAfterLast('.', "").lowercase()
            return ext in THUMB_EXT
        }

        private fun getIconAndColor(file: UsbFileInfo): Pair<Int, Int> {
            val context = binding.root.context
            // Checked in order: directory first, then AudioFormats, then the extension table. An
            // audio match wins over any later extension case.
            if (file.isDirectory) return R.mipmap.v5_file_folder to ContextCompat.getColor(context, R.color.usb_icon_folder_bg)

            if (AudioFormats.isAudio(file.name)) {
                return R.mipmap.v5_file_audio to ContextCompat.getColor(context, R.color.usb_icon_audio_bg)
            }

            val ext = file.name.substringAfterLast('.', "").lowercase()
            return when (ext) {
                "mp4", "mkv", "avi", "mov", "wmv", "flv", "3gp", "ts" ->
                    R.mipmap.v5_file_video to ContextCompat.getColor(context, R.color.usb_icon_video_bg)

                "jpg", "jpeg", "png", "gif", "webp", "bmp", "svg", "heic" ->
                    R.mipmap.v5_file_image to ContextCompat.getColor(context, R.color.usb_icon_image_bg)

                "zip", "rar", "7z", "tar", "gz", "bz2" ->
                    R.mipmap.v5_file_zip to ContextCompat.getColor(context, R.color.usb_icon_zip_bg)

                "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "md", "csv" ->
                    R.mipmap.v5_file_doc to ContextCompat.getColor(context, R.color.usb_icon_doc_bg)

                else -> R.mipmap.v5_file_generic to ContextCompat.getColor(context, R.color.usb_icon_generic_bg)
            }
        }

        /**
         * The timestamp is read as epoch milliseconds and shown in the device's default locale.
         * The year is left out, and any formatting exception gives an empty date instead of
         * failing the bind.
         */
        private fun formatDate(timestamp: Long): String {
            if (timestamp <= 0) return ""
            return try {
                SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(timestamp))
            } catch (_: Exception) {
                ""
            }
        }
    }
}

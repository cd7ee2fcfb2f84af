/*
 * Adapter base that puts an optional header and footer around a list managed by AsyncListDiffer.
 * The differ works in data indexes; its ListUpdateCallback shifts them by the header count before
 * notifying RecyclerView. getItemCount and getItemViewType count the extra rows. Subclasses create
 * and bind the holders.
 */
package com.lanrania.lib_base.adapter

import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * List adapter whose rows are a data list diffed by [callback], with an optional header row before
 * them (position 0) and an optional footer row after them (last position).
 */
abstract class ViewBindAdapter<T, B : ViewBinding>(callback: DiffUtil.ItemCallback<T>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read by headerCount, getItemCount and getItemViewType. addHeader and addFooter set them and
     * redraw the whole list.
     */
    var headerViewBinding: ViewBinding? = null
    var footerViewBinding: ViewBinding? = null

    private fun headerCount() = if (headerViewBinding != null) 1 else 0

    /** Diff results land on the data rows, which sit after the header row. */
    private val differ = AsyncListDiffer(object : ListUpdateCallback {
        // Example: with a header, an insert at data index 0 is notified at adapter position 1.
        override fun onInserted(position: Int, count: Int) = notifyItemRangeInserted(position + headerCount(), count)
        override fun onRemoved(position: Int, count: Int) = notifyItemRangeRemoved(position + headerCount(), count)
        override fun onMoved(fromPosition: Int, toPosition: Int) =
            notifyItemMoved(fromPosition + headerCount(), toPosition + headerCount())
        override fun onChanged(position: Int, count: Int, payload: Any?) =
            notifyItemRangeChanged(position + headerCount(), count, payload)
    }, AsyncDifferConfig.Builder(callback).build())

    val currentList: List<T> get() = differ.currentList

    fun submitList(list: List<T>?) = differ.submitList(list)

    /** The data item at data index [position] (not counting the header). */
    fun getItem(position: Int): T = differ.currentList[position]

    fun addHeader(binding: ViewBinding) {
        headerViewBinding = binding
        notifyDataSetChanged()
    }

    fun addFooter(binding: ViewBinding) {
        footerViewBinding = binding
        notifyDataSetChanged()
    }

    /**
     * Example: a header, 5 items and a footer give 7 rows.
     */
    override fun getItemCount(): Int =
        headerCount() + differ.currentList.size + (if (footerViewBinding != null) 1 else 0)

    /**
     * The header is checked first. Example: with a header, 3 items and a footer, position 0 is the
     * header, 4 is the footer, and 1 to 3 are data rows.
     */
    override fun getItemViewType(position: Int): Int = when {
        headerViewBinding != null && position == 0 -> TYPE_HEADER
        footerViewBinding != null && position == itemCount - 1 -> TYPE_FOOTER
        else -> TYPE_NORMAL
    }

    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_HEADER = 1
        const val TYPE_FOOTER = 2
    }
}

/*
 * Lists feedback photo paths in a RecyclerView on top of the base ViewBindAdapter, leaving row
 * content and tap handling to the callbacks in adapterConfig. onCreateViewHolder picks a holder
 * per view type. onBindViewHolder turns a row's layout position into a list index, runs the bind
 * callbacks and sets tap listeners that work the index out again when pressed. With isRefresh set,
 * each tap is followed by a full redraw.
 */
package com.rz.lib_user.ui.feedback

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.lanrania.lib_base.adapter.BindViewAdapterConfig
import com.lanrania.lib_base.adapter.FooterViewHolder
import com.lanrania.lib_base.adapter.HeaderViewHolder
import com.lanrania.lib_base.adapter.ViewBindAdapter
import com.lanrania.lib_base.adapter.ViewBindViewHolder
import com.rz.lib_user.databinding.ItemFeedbackPhotoLayoutBinding

internal class FeedbackPhotoBindAdapter(
    val recyclerView: RecyclerView,
    val adapterConfig: BindViewAdapterConfig<String, ItemFeedbackPhotoLayoutBinding>,
    private val isRefresh: Boolean,
    callback: DiffUtil.ItemCallback<String>,
) : ViewBindAdapter<String, ItemFeedbackPhotoLayoutBinding>(callback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> {
                // Header rows need the base adapter's headerViewBinding; the !! throws if a header
                // view type appears without one.
                HeaderViewHolder(headerViewBinding!!)
            }

            TYPE_FOOTER -> {
                FooterViewHolder(footerViewBinding!!)
            }

            else -> {
                // Calls the binding class's static inflate(LayoutInflater, ViewGroup, Boolean) by
                // reflection, passing false so the RecyclerView attaches the row view itself.
                val vb = ItemFeedbackPhotoLayoutBinding::class.java
                    .getMethod(
                        "inflate",
                        LayoutInflater::class.java,
                        ViewGroup::class.java,
                        Boolean::class.javaPrimitiveType!!
                    )
                    .invoke(null, LayoutInflater.from(recyclerView.context), parent, false)
                    as ItemFeedbackPhotoLayoutBinding
                ViewBindViewHolder(vb)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(holder.layoutPosition)
        if (type != TYPE_NORMAL) {
            return
        }
        // The header holds layout position 0, so with a header the row at position 3 shows item 2;
        // without one it shows item 3.
        val index =
            if (headerViewBinding != null) (holder.layoutPosition - 1) else holder.layoutPosition
        holder as ViewBindViewHolder<ItemFeedbackPhotoLayoutBinding>
        adapterConfig.bindView?.invoke(holder.bindView, getItem(index), index)
        adapterConfig.bindViewWithHolder?.invoke(holder, holder.bindView, getItem(index))
        holder.itemView.setOnClickListener {
            // Worked out again at tap time, since rows can shift after they are bound.
            val index =
                if (headerViewBinding != null) holder.layoutPosition - 1 else holder.layoutPosition
            // A row being removed has no position any more; its tap is ignored.
            if (index < 0) return@setOnClickListener
            adapterConfig.onItemClickListener?.invoke(
                holder.bindView,
                getItem(index),
                index
            )
            if (isRefresh) {
                // Rebinds all rows, so any state the click callback changed is shown on every
                // photo.
                notifyDataSetChanged()
            }
        }
        holder.itemView.setOnLongClickListener {
            val index =
                if (headerViewBinding != null) holder.layoutPosition - 1 else holder.layoutPosition
            adapterConfig.onItemLongClickListener?.invoke(
                holder.bindView,
                getItem(index),
                index
            )
            if (isRefresh) {
                notifyDataSetChanged()
            }
            // Returning true consumes the long press, so no ordinary click follows it.
            true
        }
    }
}

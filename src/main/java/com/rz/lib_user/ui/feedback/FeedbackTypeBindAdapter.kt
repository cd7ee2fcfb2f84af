/*
 * Binds FeedbackTypeEntity rows into a RecyclerView using the base ViewBindAdapter, with optional
 * header and footer rows taken from the base class's bindings. Views come from
 * ItemFeedbackTypeLayoutBinding, while filling a row and answering taps and long presses are left
 * to the lambdas in adapterConfig, each given the binding, the entity and its list index. That
 * index is the layout position minus one when a header binding exists. If isRefresh is true, every
 * row is bound again after each tap or long press.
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
import com.lanrania.lib_base.entity.FeedbackTypeEntity
import com.rz.lib_user.databinding.ItemFeedbackTypeLayoutBinding

internal class FeedbackTypeBindAdapter(
    val recyclerView: RecyclerView,
    val adapterConfig: BindViewAdapterConfig<FeedbackTypeEntity, ItemFeedbackTypeLayoutBinding>,
    private val isRefresh: Boolean,
    callback: DiffUtil.ItemCallback<FeedbackTypeEntity>,
) : ViewBindAdapter<FeedbackTypeEntity, ItemFeedbackTypeLayoutBinding>(callback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> {
                HeaderViewHolder(headerViewBinding!!)
            }

            TYPE_FOOTER -> {
                // Footer rows rely on footerViewBinding being set; the !! throws otherwise.
                FooterViewHolder(footerViewBinding!!)
            }

            else -> {
                // Reflection finds the generated static inflate method; attachToParent stays false
                // because the RecyclerView adds the row view on its own.
                val vb = ItemFeedbackTypeLayoutBinding::class.java
                    .getMethod(
                        "inflate",
                        LayoutInflater::class.java,
                        ViewGroup::class.java,
                        Boolean::class.javaPrimitiveType!!
                    )
                    .invoke(null, LayoutInflater.from(recyclerView.context), parent, false)
                    as ItemFeedbackTypeLayoutBinding
                ViewBindViewHolder(vb)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is read from the holder's layout position rather than the position argument;
        // header and footer rows get no binding or listeners here.
        val type = getItemViewType(holder.layoutPosition)
        if (type != TYPE_NORMAL) {
            return
        }
        val index =
            if (headerViewBinding != null) (holder.layoutPosition - 1) else holder.layoutPosition
        holder as ViewBindViewHolder<ItemFeedbackTypeLayoutBinding>
        // bindView receives the index, bindViewWithHolder receives the holder instead; each runs
        // only if set, bindView first.
        adapterConfig.bindView?.invoke(holder.bindView, getItem(index), index)
        adapterConfig.bindViewWithHolder?.invoke(holder, holder.bindView, getItem(index))
        holder.itemView.setOnClickListener {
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
                notifyDataSetChanged()
            }
        }
        holder.itemView.setOnLongClickListener {
            // Long presses take the index the same way as clicks, from the position at the moment
            // of the press.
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
            // Returning true marks the long press as handled, so the click listener does not also
            // fire.
            true
        }
    }
}

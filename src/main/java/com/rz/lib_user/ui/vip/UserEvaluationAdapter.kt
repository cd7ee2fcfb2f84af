/*
 * Shows user evaluation entries in a RecyclerView that can have a header and a footer row, and
 * hands item drawing and clicks to a BindViewAdapterConfig. onCreateViewHolder picks a holder by
 * view type. onBindViewHolder turns the row position into a data index by subtracting one when a
 * header exists, then runs the config's bind callbacks and sets click listeners. When isRefresh is
 * set, every click or long click redraws the whole list after the listener runs.
 */
package com.rz.lib_user.ui.vip

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.lanrania.lib_base.adapter.BindViewAdapterConfig
import com.lanrania.lib_base.adapter.FooterViewHolder
import com.lanrania.lib_base.adapter.HeaderViewHolder
import com.lanrania.lib_base.adapter.ViewBindAdapter
import com.lanrania.lib_base.adapter.ViewBindViewHolder
import com.rz.lib_user.databinding.ItemUserEvaluationLayoutBinding
import com.rz.lib_user.entity.UserEvaluationEntity

class UserEvaluationAdapter(
    private val recyclerView: RecyclerView,
    private val adapterConfig: BindViewAdapterConfig<UserEvaluationEntity, ItemUserEvaluationLayoutBinding>,
    private val isRefresh: Boolean,
    callback: DiffUtil.ItemCallback<UserEvaluationEntity>
) : ViewBindAdapter<UserEvaluationEntity,
        ItemUserEvaluationLayoutBinding>(callback) {

    /**
     * Header and footer rows reuse the base adapter's single header or footer binding, so the
     * matching binding must be non-null here or the non-null assertion throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_HEADER) {
            return HeaderViewHolder(headerViewBinding!!)
        }

        if (viewType == TYPE_FOOTER) {
            return FooterViewHolder(footerViewBinding!!)
        }

        // Item binding is inflated through its generated static inflate(LayoutInflater, ViewGroup, boolean)
        val binding: ItemUserEvaluationLayoutBinding = ItemUserEvaluationLayoutBinding::class.java
            .getMethod("inflate",
                LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.java)
            .invoke(null, LayoutInflater.from(recyclerView.context), parent, false)
                as ItemUserEvaluationLayoutBinding

        return ViewBindViewHolder(
            binding
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header and footer rows need no data binding, so only normal rows go on.
        if (getItemViewType(holder.layoutPosition) != TYPE_NORMAL) {
            return
        }

        // Data index skips the header row when one is present
        val realPosition: Int = run {
            if (headerViewBinding != null) {
                holder.layoutPosition - 1
            } else {
                holder.layoutPosition
            }
        }
        // Both bind callbacks are optional and receive the same data index, for example layout
        // position 3 with a header gives item 2.
        val viewBindHolder = holder as ViewBindViewHolder<ItemUserEvaluationLayoutBinding>
        adapterConfig.bindView?.invoke(viewBindHolder.bindView, getItem(realPosition), realPosition)
        adapterConfig.bindViewWithHolder
            ?.invoke(viewBindHolder, viewBindHolder.bindView, getItem(realPosition))
        // The index is worked out again when the click happens, because the row may have moved
        // since it was bound.
        holder.itemView.setOnClickListener {
            val clickRealPosition: Int = run {
                if (headerViewBinding != null) {
                    holder.layoutPosition - 1
                } else {
                    holder.layoutPosition
                }
            }
            adapterConfig.onItemClickListener?.invoke(viewBindHolder.bindView,
                getItem(clickRealPosition),
                clickRealPosition
            )
            // Redrawing every row lets any item changes made by the click listener show up at
            // once.
            if (isRefresh) {
                notifyDataSetChanged()
            }
        }
        holder.itemView.setOnLongClickListener {
            val clickRealPosition = run {
                if (headerViewBinding != null) {
                    holder.layoutPosition - 1
                } else {
                    holder.layoutPosition
                }
            }
            adapterConfig.onItemLongClickListener?.invoke(viewBindHolder.bindView,
                getItem(clickRealPosition),
                clickRealPosition
            )
            if (isRefresh) {
                notifyDataSetChanged()
            }
            // Returning true consumes the long press, so the plain click listener does not also
            // fire.
            true
        }
    }
}

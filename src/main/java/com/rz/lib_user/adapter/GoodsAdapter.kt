/*
 * Holds the goods list and the index of the selected item. setData resets the selection to the
 * first item, and setPos or a tap moves it. Each change redraws the whole list, so only the row
 * bound at pos shows as selected.
 */
package com.rz.lib_user.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanrania.lib_base.entity.GoodsData
import com.rz.lib_user.databinding.ItemGoodsLayoutBinding

/**
 * 会员商品列表：每项显示名称和价格，选中的一项高亮；新数据默认选中第一项，点击选中该项后回调
 */
class GoodsAdapter(private val context: Context) : RecyclerView.Adapter<GoodsAdapter.GoodsViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    class GoodsViewHolder(val binding: ItemGoodsLayoutBinding) : RecyclerView.ViewHolder(binding.root)

    private var list: List<GoodsData>? = null
    /**
     * Not bounds-checked: an index past the list makes getCurrentData return null and leaves no
     * row selected.
     */
    private var pos = 0
    private var onItemClickListener: OnItemClickListener? = null

    val data: List<GoodsData>? get() = list

    fun setData(list: List<GoodsData>?) {
        this.list = list
        pos = 0
        notifyDataSetChanged()
    }

    /** 当前选中的商品，没有数据时为 null */
    fun getCurrentData(): GoodsData? = list?.getOrNull(pos)

    fun setPos(pos: Int) {
        this.pos = pos
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    override fun getItemCount(): Int = list?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodsViewHolder =
        GoodsViewHolder(ItemGoodsLayoutBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: GoodsViewHolder, position: Int) {
        // list!! holds because getItemCount returns 0 while list is null, so no row is bound then.
        val goods = list!![position]
        holder.binding.tvGoodsName.text = goods.goods_name
        holder.binding.tvGoodsPrice.text = "¥${goods.goods_price}"
        holder.binding.root.isSelected = position == pos
        holder.binding.root.setOnClickListener {
            // Read at click time rather than captured from position, so a row moved since binding
            // reports its current index; NO_POSITION during an update is ignored.
            val clicked = holder.bindingAdapterPosition
            if (clicked != RecyclerView.NO_POSITION) {
                setPos(clicked)
                onItemClickListener?.onItemClick(clicked)
            }
        }
    }
}

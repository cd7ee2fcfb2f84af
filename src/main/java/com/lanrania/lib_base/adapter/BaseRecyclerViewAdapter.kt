/*
 * Maps a data list onto RecyclerView positions, with at most one header row before it and one
 * footer row after it, each row being a vertical LinearLayout that collects the added views. A
 * header or footer row exists only while its container has children, so adapter position equals
 * header count (0 or 1) plus data index, and the footer sits right after the last data item.
 * Mutating methods turn data indices into adapter positions before calling the notify methods, and
 * binding converts back the other way.
 */
package com.lanrania.lib_base.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * RecyclerView 基础 Adapter。
 *
 * 支持 Header / Footer / 普通列表项。所有 Header 视图放在同一个 LinearLayout 容器中，
 * 作为列表的第一项（[TYPE_HEADER]）；所有 Footer 视图同理放在最后一项（[TYPE_FOOTER]）。
 * 数据操作均通过本类方法进行，方法中的下标均为数据列表下标（不含 Header）。
 *
 * 子类需实现 [getViewBinding] 创建列表项的 ViewBinding，并在 [onBindItemViewHolder] 中绑定数据；
 * 多种列表项可重写 [getItemType] 返回不同的 ViewType。
 */
abstract class BaseRecyclerViewAdapter<T, B : ViewBinding> : RecyclerView.Adapter<BaseViewHolder>() {

    /** 数据列表（不含 Header / Footer） */
    private val dataList: MutableList<T> = mutableListOf()

    /** Header 容器，按需懒初始化 */
    private var headerContainer: LinearLayout? = null

    /** Footer 容器，按需懒初始化 */
    private var footerContainer: LinearLayout? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            // The same container instance serves as the header holder each time; it is detached
            // from any previous parent first, because Android throws when adding a view that
            // already has one.
            TYPE_HEADER -> {
                val container = headerContainer
                    ?: throw IllegalStateException("headerContainer 未初始化，请先调用 addHeaderView()")
                (container.parent as? ViewGroup)?.removeView(container)
                BaseViewHolder(container)
            }
            TYPE_FOOTER -> {
                val container = footerContainer
                    ?: throw IllegalStateException("footerContainer 未初始化，请先调用 addFooterView()")
                (container.parent as? ViewGroup)?.removeView(container)
                BaseViewHolder(container)
            }
            else -> {
                val inflater = LayoutInflater.from(parent.context)
                val holder = onCreateItemViewHolder(inflater, parent, viewType)
                // Listeners are attached once per holder here, not in onBindViewHolder; they read
                // the holder's position at click time, so they stay correct after rows move.
                bindItemClickListeners(holder)
                holder
            }
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Header and footer containers already hold their child views, so there is nothing to
        // bind.
        if (holder.itemViewType == TYPE_HEADER || holder.itemViewType == TYPE_FOOTER) return
        @Suppress("UNCHECKED_CAST")
        val bindHolder = holder as? BaseBindViewHolder<B> ?: return
        // Converts the adapter position to a data index; with a header, adapter position 3 gives
        // data index 2.
        val dataPosition = position - getHeaderCount()
        // getItem returns null past the end of the data, and binding is skipped then.
        val item = getItem(dataPosition) ?: return
        onBindItemViewHolder(bindHolder, item, dataPosition)
    }

    /**
     * 绑定点击事件到 [holder] 的 itemView。
     * [onItemClick] 不为空时绑定点击监听，长按监听始终绑定并回调 [onItemLongClick]；
     * 子类可重写此方法以添加自定义监听器，并在重写末尾调用 `super.bindItemClickListeners(holder)` 处理通用监听。
     */
    protected open fun bindItemClickListeners(holder: BaseViewHolder) {
        // The onItemClick value is captured when the holder is created, so assigning it later
        // affects only holders created afterward.
        onItemClick?.let { listener ->
            holder.itemView.setOnClickListener { v ->
                val pos = holder.adapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    listener(v, pos - getHeaderCount())
                }
            }
        }
        // Captured the same way; the default lambda returns false, leaving the long press
        // unconsumed.
        val longClickListener = onItemLongClick
        holder.itemView.setOnLongClickListener { v ->
            val pos = holder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                longClickListener.invoke(v, pos - getHeaderCount())
            } else {
                false
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // Example with a header, five items and a footer: position 0 is the header, positions
            // 1 to 5 are data 0 to 4, and position 6 is the footer.
            hasHeader() && position == 0 -> TYPE_HEADER
            hasFooter() && position == getFooterPosition() -> TYPE_FOOTER
            else -> getItemType(if (hasHeader()) position - 1 else position)
        }
    }

    /**
     * 业务侧子类可重写，为不同数据对象配置不同的 ViewType（参数为 [dataPosition]，即数据列表下标）。
     * 默认使用父类实现。
     */
    protected open fun getItemType(dataPosition: Int) = super.getItemViewType(dataPosition)

    /**
     * Header and footer each add at most one row, however many views their containers hold.
     */
    override fun getItemCount(): Int = getHeaderCount() + getDataCount() + getFooterCount()

    protected open fun getDataCount(): Int = dataList.size

    protected open fun onCreateItemViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): BaseViewHolder {
        val binding = getViewBinding(inflater, parent, viewType)
        return BaseBindViewHolder(binding)
    }

    /**
     * 创建 ViewBinding 的工厂方法，由子类实现。
     * @param inflater [LayoutInflater]
     * @param parent 父容器（可用于 ViewBinding.inflate(inflater, parent, false)）
     * @return 当前列表项的 ViewBinding 实例
     */
    abstract fun getViewBinding(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): B

    protected abstract fun onBindItemViewHolder(holder: BaseBindViewHolder<B>, item: T, dataPosition: Int)

    /**
     * 向 Header 容器添加 [view]，[index] 越界时追加到末尾，返回实际插入的位置。
     * 添加第一个 Header 视图时通知列表插入 Header 项。
     */
    fun addHeaderView(view: View, index: Int = -1): Int {
        if (headerContainer == null) {
            // The container is created on first use with the added view's context, full width and
            // wrapping its content height.
            headerContainer = LinearLayout(view.context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
            }
        }
        val container = headerContainer!!
        // Any index outside 0..childCount, including the default -1, appends; e.g. with 2
        // children, index 5 inserts at 2 and returns 2.
        val safeIndex = index.takeIf { it in 0..container.childCount } ?: container.childCount
        container.addView(view, safeIndex)
        // Only the first view makes the header row appear; later views change the container's own
        // layout, with no adapter notification.
        if (container.childCount == 1) {
            notifyItemInserted(0)
        }
        return safeIndex
    }

    fun removeHeaderView(view: View) {
        if (hasHeader()) {
            val container = headerContainer!!
            container.removeView(view)
            // Removing the last view makes hasHeader false, so the row at position 0 is reported
            // removed.
            if (container.childCount == 0) {
                notifyItemRemoved(0)
            }
        }
    }

    fun removeAllHeaderViews() {
        if (hasHeader()) {
            headerContainer!!.removeAllViews()
            // Removes the whole header row at once, regardless of how many views it held.
            notifyItemRemoved(0)
        }
    }

    /** 是否存在 Header 视图 */
    fun hasHeader(): Boolean = headerContainer?.childCount.let { (it?: -1) > 0 }

    /** 获取 Header 视图数量 */
    fun getHeaderCount(): Int {
        return if (hasHeader()) 1 else 0
    }

    /** Header 容器内部 item 的数量 */
    fun getHeaderChildCount(): Int {
        return if (hasHeader()) headerContainer!!.childCount else 0
    }

    /** 获取 Header 容器 */
    fun getHeaderLayout(): LinearLayout? = headerContainer

    /**
     * 向 Footer 容器添加 [view]，[index] 越界时追加到末尾，返回实际插入的位置。
     * 添加第一个 Footer 视图时通知列表插入 Footer 项。
     */
    fun addFooterView(view: View, index: Int = -1): Int {
        if (footerContainer == null) {
            footerContainer = LinearLayout(view.context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
            }
        }
        val container = footerContainer!!
        val safeIndex = index.takeIf { it in 0..container.childCount } ?: container.childCount
        container.addView(view, safeIndex)
        if (container.childCount == 1) {
            // Position is computed after the view is added: header count plus data size, e.g. 1 +
            // 4 = 5.
            notifyItemInserted(getFooterPosition())
        }
        return safeIndex
    }

    fun removeFooterView(view: View) {
        if (hasFooter()) {
            val container = footerContainer!!
            container.removeView(view)
            if (container.childCount == 0) {
                // getFooterPosition does not depend on the footer, so it still gives header count
                // plus data size after the last view is removed.
                notifyItemRemoved(getFooterPosition())
            }
        }
    }

    fun removeAllFooterViews() {
        if (hasFooter()) {
            footerContainer!!.removeAllViews()
            notifyItemRemoved(getFooterPosition())
        }
    }

    /** 是否存在 Footer 视图 */
    fun hasFooter(): Boolean = footerContainer?.childCount.let { (it?: -1) > 0 }

    /** Footer 在 RecyclerView 中的实际位置（Header 数量 + 数据数量） */
    fun getFooterPosition(): Int = getHeaderCount() + dataList.size

    /** 获取 Footer 视图数量 */
    fun getFooterCount(): Int {
        return if (hasFooter()) 1 else 0
    }

    /** Footer 容器内部 item 的数量 */
    fun getFooterChildCount(): Int {
        return if (hasFooter()) footerContainer!!.childCount else 0
    }

    /** 获取 Footer 容器 */
    fun getFooterLayout(): LinearLayout? = footerContainer

    // ========== 点击事件 ==========

    /** 子条目点击回调，参数为 (itemView, dataPosition)，在创建 ViewHolder 时绑定 */
    var onItemClick: ((View, Int) -> Unit)? = null

    /** 子条目长按回调，返回 true 表示消费事件，默认不消费 */
    var onItemLongClick: ((View, Int) -> Boolean) = { _, _ -> false }

    // ========== 数据操作（以 data 下标为参考） ==========

    /** 获取完整数据列表（不含 Header/Footer） */
    fun getData(): List<T> = dataList

    /** 设置（重新包装）整个数据列表 */
    fun setData(list: Collection<T>?) {
        // The elements are copied before the internal list is cleared, so later changes to the
        // caller's collection are not shown and getData() passed back keeps its items.
        val items = list?.toList()
        dataList.clear()
        if (!items.isNullOrEmpty()) dataList.addAll(items)
        // Whole-list refresh, since old and new contents are not compared.
        notifyDataSetChanged()
    }

    /** 追加一批数据到末尾 */
    fun addAll(newList: Collection<T>?) {
        if (!newList.isNullOrEmpty()) {
            // Start is taken before adding; e.g. with a header and 3 items the new rows start at
            // position 4, and the footer shifts after them.
            val start = dataList.size + getHeaderCount()
            if (dataList.addAll(newList)) {
                notifyItemRangeInserted(start, newList.size)
            }
        }
    }

    /** 清空数据 */
    fun clear() {
        dataList.clear()
        notifyDataSetChanged()
    }

    /** 获取指定下标的数据 */
    fun getItem(dataPosition: Int): T? {
        // Indices at or past the end return null rather than throwing.
        return if (dataPosition< dataList.size) dataList[dataPosition] else null
    }

    /** 获取指定data在列表中的位置 */
    fun getItemPosition(item: T?): Int {
        // Returns -1 for null, for an empty list, or when no element equals item.
        return if (item == null || dataList.isEmpty()) {
            -1
        } else {
            dataList.indexOf(item)
        }
    }

    /** 更新指定下标的数据并刷新单项 */
    fun updateItem(dataPosition: Int, item: T) {
        // An index past the end is ignored without notifying.
        if (dataPosition >= dataList.size) return
        dataList[dataPosition] = item
        notifyItemChanged(dataPosition + getHeaderCount())
    }

    /** 在指定下标插入数据 */
    fun insertItem(dataPosition: Int, item: T) {
        // Indices past the end are clamped to append; e.g. size 3 and index 10 insert at 3.
        val pos = if (dataPosition > dataList.size) dataList.size else dataPosition
        dataList.add(pos, item)
        notifyItemInserted(pos + getHeaderCount())
    }

    /** 在末尾添加一条数据 */
    fun addItem(item: T) {
        dataList.add(item)
        notifyItemInserted(dataList.size - 1 + getHeaderCount())
    }

    /** 删除指定下标的数据 */
    fun removeAt(dataPosition: Int): T? {
        if (dataPosition >= dataList.size) return null
        val removed = dataList.removeAt(dataPosition)
        notifyItemRemoved(dataPosition + getHeaderCount())
        return removed
    }

    /** 删除数据列表中指定的data */
    fun remove(item: T): Int {
        // Only the first element equal to item is removed; the returned index is its data index,
        // or -1 when absent.
        val index = dataList.indexOf(item)
        if (index != -1) removeAt(index)
        return index
    }

    companion object {
        /**
         * These values are the view types of the header and footer rows; onCreateViewHolder
         * dispatches on them, so getItemType must not return either one for data items.
         */
        const val TYPE_HEADER = 0x1000_0111
        const val TYPE_FOOTER = 0x1000_0222
        const val HEADER_POSITION = 0
    }
}

/*
 * Builds a RecyclerView adapter from a small DSL. bindAdapter looks up the binding's static
 * inflate method, fills a BindViewAdapterConfig with the caller's block, and hands both to
 * bindConfiguredAdapter. That function creates a ViewBindAdapter and binds rows and clicks through
 * data indexes that skip the header. It then adds the decoration and layout manager, attaches the
 * header and footer, and submits the list. The header and footer must be set in the config before
 * the call, since they reach the adapter only at build time.
 */
package com.lanrania.lib_base.adapter

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * What [bindAdapter] sets up for a list: its layout manager, how a row of item [T] is bound to its
 * binding [B], its clicks, decoration, header and footer. Type arguments are in the order of
 * [ViewBindAdapter]: item first, binding second.
 */
class BindViewAdapterConfig<T, B : ViewBinding> {
    /**
     * When left null, a LinearLayoutManager on the list's context is used.
     */
    var layoutManger: RecyclerView.LayoutManager? = null
    /**
     * Both binders may be set; onBindViewHolder calls bindView first, then bindViewWithHolder.
     */
    var bindView: ((B, T, Int) -> Unit)? = null
    var bindViewWithHolder: ((ViewBindViewHolder<B>, B, T) -> Unit)? = null
    var onItemClickListener: ((B, T, Int) -> Unit)? = null
    var onItemLongClickListener: ((B, T, Int) -> Unit)? = null
    /**
     * Called from getItemOffsets for every child; it sets outRect to give that row its spacing.
     */
    var itemDecorationBlock: ((Rect, View, RecyclerView, RecyclerView.State) -> Unit)? = null
    /**
     * Copied onto the adapter through addHeader after the adapter is attached; data indexes then
     * start at adapter position 1.
     */
    var headerViewBinding: ViewBinding? = null
    var footerViewBinding: ViewBinding? = null

    fun onBindView(block: (B, T, Int) -> Unit) {
        bindView = block
    }

    fun onBindViewWithHolder(block: (ViewBindViewHolder<B>, B, T) -> Unit) {
        bindViewWithHolder = block
    }

    fun onItemClick(block: (B, T, Int) -> Unit) {
        onItemClickListener = block
    }

    fun onItemLongClick(block: (B, T, Int) -> Unit) {
        onItemLongClickListener = block
    }

    fun itemDecoration(block: (Rect, View, RecyclerView, RecyclerView.State) -> Unit) {
        itemDecorationBlock = block
    }
}

/**
 * Gives this list an adapter of items [T] shown through binding [B] (inflated by its generated
 * inflate method), set up by [block], and shows [list] when given. With [isRefresh], every click
 * and long click rebinds all rows after its listener.
 */
inline fun <T : Any, reified B : ViewBinding> RecyclerView.bindAdapter(
    list: MutableList<T>? = null,
    isRefresh: Boolean = false,
    block: BindViewAdapterConfig<T, B>.() -> Unit
): ViewBindAdapter<T, B> {
    // Finds the generated static inflate(LayoutInflater, ViewGroup, boolean). Reified B makes the
    // class known at run time, and a binding without that method throws NoSuchMethodException
    // here.
    val inflate = B::class.java.getMethod(
        "inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType
    )
    // invoke gets a null receiver because inflate is static. attachToParent is false because the
    // RecyclerView adds the row itself.
    return bindConfiguredAdapter(BindViewAdapterConfig<T, B>().apply(block), list, isRefresh) { parent ->
        inflate.invoke(null, LayoutInflater.from(parent.context), parent, false) as B
    }
}

@PublishedApi
internal fun <T : Any, B : ViewBinding> RecyclerView.bindConfiguredAdapter(
    config: BindViewAdapterConfig<T, B>,
    list: MutableList<T>?,
    isRefresh: Boolean,
    inflate: (ViewGroup) -> B
): ViewBindAdapter<T, B> {
    val adapter = object : ViewBindAdapter<T, B>(DefaultDiffCallback()) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
            // getItemViewType returns these types only when the matching binding is set, so the !!
            // holds.
            TYPE_HEADER -> HeaderViewHolder(headerViewBinding!!)
            TYPE_FOOTER -> FooterViewHolder(footerViewBinding!!)
            else -> ViewBindViewHolder(inflate(parent))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Header and footer rows get no binding; only data rows go on.
            if (getItemViewType(position) != TYPE_NORMAL) return
            @Suppress("UNCHECKED_CAST")
            val viewHolder = holder as ViewBindViewHolder<B>
            // Example: with a header, adapter position 3 is data index 2.
            val index = if (headerViewBinding != null) position - 1 else position
            config.bindView?.invoke(viewHolder.bindView, getItem(index), index)
            config.bindViewWithHolder?.invoke(viewHolder, viewHolder.bindView, getItem(index))
            // The index is read again at click time, since the row may have moved since binding.
            fun clickIndex() = if (headerViewBinding != null) viewHolder.layoutPosition - 1 else viewHolder.layoutPosition
            viewHolder.itemView.setOnClickListener {
                val i = clickIndex()
                config.onItemClickListener?.invoke(viewHolder.bindView, getItem(i), i)
                // Rebinds every row after the listener, so whatever state the listener changed
                // shows in all rows.
                if (isRefresh) notifyDataSetChanged()
            }
            viewHolder.itemView.setOnLongClickListener {
                val i = clickIndex()
                config.onItemLongClickListener?.invoke(viewHolder.bindView, getItem(i), i)
                if (isRefresh) notifyDataSetChanged()
                // Returning true consumes the long press, so no click follows it.
                true
            }
        }
    }
    config.itemDecorationBlock?.let { block ->
        addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                block(outRect, view, parent, state)
            }
        })
    }
    layoutManager = config.layoutManger ?: LinearLayoutManager(context)
    this.adapter = adapter
    // Added after the adapter is set; addHeader's notifyDataSetChanged redraws the list with the
    // header in place.
    config.headerViewBinding?.let { adapter.addHeader(it) }
    config.footerViewBinding?.let { adapter.addFooter(it) }
    // Rows arrive through the differ's callback, shifted past the header.
    list?.let { adapter.submitList(it) }
    return adapter
}

/*
 * Tests two list adapters. bindAdapter builds a ViewBindAdapter with header, footer, click
 * handlers and item decoration, and passes new lists through a diff. BaseRecyclerViewAdapter has
 * data methods that work by data index behind an added header. Rows are read by laying out a
 * RecyclerView at a fixed 400 by 2000 size and taking the text of its children in order.
 */
package com.lanrania.lib_base.adapter

import android.app.Activity
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrania.lib_base.TextBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdaptersTest {

    /**
     * JUnit makes a new test-class instance per test, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Idling runs posted adapter work first; the measure and layout that follow place every row in
     * a 2000-pixel-tall box, so all children exist and follow adapter order.
     */
    private fun RecyclerView.show(): List<View> {
        shadowOf(Looper.getMainLooper()).idle()
        measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 400, 2000)
        return (0 until childCount).map { getChildAt(it) }
    }

    private fun header(text: String) = TextBinding(TextView(activity).apply { this.text = text })

    @Test
    fun bindAdapterBindsRowsBetweenHeaderAndFooterWithClicksAndDecoration() {
        // With no item animator, changed or removed rows are not kept as extra children, which
        // would break the child counts below.
        val list = RecyclerView(activity).apply { itemAnimator = null }
        val clicks = mutableListOf<String>()
        // No layout manager is set here, yet one is read non-null later, so bindAdapter must
        // supply it.
        val adapter = list.bindAdapter<String, TextBinding>(mutableListOf("a", "b")) {
            headerViewBinding = header("head")
            footerViewBinding = header("foot")
            // position is the data index: "a" is bound as 0 even though the header holds adapter
            // position 0.
            onBindView { bind, item, position -> bind.root.text = "$position:$item" }
            onItemClick { _, item, position -> clicks += "click $position:$item" }
            onItemLongClick { _, item, position -> clicks += "long $position:$item" }
            itemDecoration { rect, _, _, _ -> rect.set(0, 0, 0, 7) }
        }

        val rows = list.show()
        assertEquals(listOf("head", "0:a", "1:b", "foot"), rows.map { (it as TextView).text.toString() })
        // Adapter position 3 is past the header and the two rows (1 + 2), so it is the footer.
        assertEquals(ViewBindAdapter.TYPE_FOOTER, adapter.getItemViewType(3))
        // View 2 is the second row because of the header, and the click reports data position 1,
        // "b"; the long press on view 1 reports 0, "a".
        rows[2].performClick()
        rows[1].performLongClick()
        assertEquals(listOf("click 1:b", "long 0:a"), clicks)
        // Each row's decoration sets a bottom offset of 7, which the layout manager reports for
        // the row.
        assertEquals(7, list.layoutManager!!.getBottomDecorationHeight(rows[1]))

        // a new list is diffed (DefaultDiffCallback) and lands after the header
        adapter.submitList(listOf("a", "c", "d"))
        var texts = emptyList<String>()
        // The diff finishes off the main thread, so the list is laid out up to 50 times, 20 ms
        // apart, until it shows 5 children: the header, three rows and the footer.
        for (i in 0 until 50) {
            texts = list.show().map { (it as TextView).text.toString() }
            if (texts.size == 5) break
            Thread.sleep(20)
        }
        // Kept and inserted rows are both rebound, so every row text carries its new data index.
        assertEquals(listOf("head", "0:a", "1:c", "2:d", "foot"), texts)
    }

    @Test
    fun baseRecyclerViewAdapterWorksByDataIndexBehindItsHeader() {
        val clicked = mutableListOf<Int>()
        val adapter = object : BaseRecyclerViewAdapter<String, TextBinding>() {
            override fun getViewBinding(inflater: LayoutInflater, parent: ViewGroup, viewType: Int) =
                TextBinding.inflate(inflater, parent, false)

            override fun onBindItemViewHolder(holder: BaseBindViewHolder<TextBinding>, item: String, dataPosition: Int) {
                holder.binding.root.text = item
            }
        }
        // The click callback receives the data index, not the adapter position.
        adapter.onItemClick = { _, position -> clicked += position }
        val list = RecyclerView(activity).apply {
            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(activity)
            this.adapter = adapter
        }
        // Once the header is added, every data index sits one place lower in the adapter.
        adapter.addHeaderView(TextView(activity).apply { text = "head" })
        adapter.setData(listOf("a", "b"))
        adapter.addAll(listOf("c"))
        // Trace: setData gives [a,b], addAll gives [a,b,c], and insertItem at 9, past the end,
        // still appends to give [a,b,c,d]. updateItem(0) then gives [A,b,c,d].
        adapter.insertItem(9, "d")
        adapter.updateItem(0, "A")
        // removeAt returns the removed item, leaving [A,c,d]. remove by value returns -1 when the
        // item is absent, or the index it had ("c" was at 1), leaving [A,d]. An index out of range
        // gives null.
        assertEquals("b", adapter.removeAt(1))
        assertEquals(-1, adapter.remove("x"))
        assertEquals(1, adapter.remove("c"))
        assertNull(adapter.getItem(5))
        assertEquals(listOf("A", "d"), adapter.getData())
        assertEquals(1, adapter.getItemPosition("d"))
        // the adapter's own list handed back keeps its items
        adapter.setData(adapter.getData())
        assertEquals(listOf("A", "d"), adapter.getData())

        val rows = list.show()
        // One header plus two data items gives an item count of 3.
        assertEquals(3, adapter.itemCount)
        assertEquals(BaseRecyclerViewAdapter.TYPE_HEADER, adapter.getItemViewType(0))
        // View 2 holds "d", so the click reports data index 1.
        rows[2].performClick()
        assertEquals(listOf(1), clicked)
    }
}

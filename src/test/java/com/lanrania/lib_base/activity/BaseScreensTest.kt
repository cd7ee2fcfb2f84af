/*
 * Runs the base activity and fragment classes through their lifecycles using small subclasses that
 * log each hook name into calls. Activities must run initView on create and initData on the first
 * resume only. They must also expose one view model under both viewModel and model, set the
 * binding root as the content view, and pad that root by the system-bar insets. Pager fragments
 * must get initView when created, and initData plus onVisible when they first become the current
 * page. They must get onHidden when the pager leaves them.
 */
package com.lanrania.lib_base.activity

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.lanrania.lib_base.TextBinding
import com.lanrania.lib_base.fragment.BaseVisibleFragment
import com.lanrania.lib_base.viewmodel.BaseViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Logs hook names so the test can check both which hooks ran and their order.
 */
class ScreenActivity : MVVMBaseActivity<BaseViewModel, TextBinding>() {
    val calls = mutableListOf<String>()
    override fun createViewBinding() = TextBinding(TextView(this))
    /**
     * A provider scoped to the activity returns one instance per class, which is what lets
     * viewModel and model be compared by identity.
     */
    override fun createViewModel() = ViewModelProvider(this)[BaseViewModel::class.java]
    override fun initView() { calls += "initView" }
    override fun initData() { calls += "initData" }
}

/**
 * Covers BaseActivity alone, without a view model, to show it keeps the same hook order.
 */
class PlainActivity : BaseActivity<TextBinding>() {
    val calls = mutableListOf<String>()
    override fun createViewBinding() = TextBinding(TextView(this))
    override fun initView() { calls += "initView" }
    override fun initData() { calls += "initData" }
}

/**
 * Logs the data and visibility hooks as well, so the pager test can see when each page is created,
 * shown and left.
 */
class PageFragment : BaseVisibleFragment<BaseViewModel, TextBinding>() {
    val calls = mutableListOf<String>()
    override fun createViewModel() = ViewModelProvider(this)[BaseViewModel::class.java]
    override fun createViewBinding() = TextBinding(TextView(requireContext()))
    override fun initView(rootView: View) { calls += "initView" }
    override fun initData() { calls += "initData" }
    override fun onVisible() { calls += "visible" }
    override fun onHidden() { calls += "hidden" }
}

@RunWith(RobolectricTestRunner::class)
class BaseScreensTest {

    @Test
    fun activitiesInitViewOnCreateAndInitDataOnFirstResumeOnly() {
        val controller = Robolectric.buildActivity(ScreenActivity::class.java).setup()
        val activity = controller.get()
        // A second pause and resume must not run initData again; calls still holds a single entry.
        controller.pause().resume()
        assertEquals(listOf("initView", "initData"), activity.calls)
        assertSame(activity.viewModel, activity.model)
        // The binding root is the first child of android.R.id.content, so it was the view passed
        // to setContentView.
        assertSame(activity.binding.root, activity.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) })

        val plain = Robolectric.buildActivity(PlainActivity::class.java).setup()
        plain.pause().resume()
        assertEquals(listOf("initView", "initData"), plain.get().calls)

        // edge to edge: the root is padded by the system bars
        val bars = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 48)).build()
        // Insets.of takes left, top, right, bottom, so the 24 top and 48 bottom system-bar insets
        // must come back as the root's top and bottom padding.
        ViewCompat.dispatchApplyWindowInsets(activity.binding.root, bars)
        assertEquals(24, activity.binding.root.paddingTop)
        assertEquals(48, activity.binding.root.paddingBottom)
    }

    @Test
    fun pagerPagesAreToldWhenTheyAreShownAndLeft() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val pages = listOf(PageFragment(), PageFragment())
        val pager = ViewPager(activity).apply { id = View.generateViewId() }
        activity.setContentView(pager)
        // With this behavior only the current page is resumed and the others stop at STARTED, so
        // shown and left follow resume and pause.
        pager.adapter = object : FragmentPagerAdapter(activity.supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = pages.size
            override fun getItem(position: Int): Fragment = pages[position]
        }
        // Fragment transactions are posted, so the looper is idled before the logs are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("initView", "initData", "visible"), pages[0].calls)
        // The pager builds the neighbouring page in advance, which only gets initView; initData
        // waits until the page is first shown.
        assertEquals(listOf("initView"), pages[1].calls)

        // Moving to page 1 pauses page 0, which logs hidden, and resumes page 1, which now runs
        // initData and visible.
        pager.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("initView", "initData", "visible", "hidden"), pages[0].calls)
        assertEquals(listOf("initView", "initData", "visible"), pages[1].calls)
    }
}

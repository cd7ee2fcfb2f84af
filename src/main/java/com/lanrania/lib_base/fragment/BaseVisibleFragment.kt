/*
 * Turns resume and pause into visible and hidden hooks. They run after MVVMBaseFragment's
 * onResume, so on the first show initData runs before onVisible.
 */
package com.lanrania.lib_base.fragment

import androidx.viewbinding.ViewBinding
import com.lanrania.lib_base.viewmodel.BaseViewModel

/**
 * A page of a pager that resumes only its current page: [onVisible] runs each time the page is
 * resumed (shown), [onHidden] each time it is paused (left).
 */
abstract class BaseVisibleFragment<VM : BaseViewModel, B : ViewBinding> : MVVMBaseFragment<VM, B>() {

    override fun onResume() {
        super.onResume()
        onVisible()
    }

    override fun onPause() {
        super.onPause()
        onHidden()
    }

    open fun onVisible() {}

    open fun onHidden() {}
}

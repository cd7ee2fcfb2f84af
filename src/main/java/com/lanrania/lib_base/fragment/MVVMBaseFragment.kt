/*
 * Base fragment that gets its view binding and view model from subclass factories and runs setup
 * in a fixed order. createViewBinding runs in onCreateView. The view model is created, and
 * initView runs, in onViewCreated. initData runs on the first resume.
 */
package com.lanrania.lib_base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.lanrania.lib_base.viewmodel.BaseViewModel

abstract class MVVMBaseFragment<VM : BaseViewModel, B : ViewBinding> : Fragment() {

    /**
     * Created on first access; model is an alias that returns this same instance.
     */
    val viewModel: VM by lazy { createViewModel() }
    val model: VM get() = viewModel

    private var _binding: B? = null
    /**
     * Throws if read before onCreateView has set _binding.
     */
    val binding: B get() = _binding!!

    private var firstLoad = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = createViewBinding()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reading the lazy property creates the view model before initView can use it.
        viewModel
        initView(view)
    }

    override fun onResume() {
        super.onResume()
        // initData waits for the first onResume and runs once per instance.
        if (firstLoad) {
            initData()
            firstLoad = false
        }
    }

    protected abstract fun createViewModel(): VM

    protected abstract fun createViewBinding(): B

    protected abstract fun initView(rootView: View)

    protected abstract fun initData()
}

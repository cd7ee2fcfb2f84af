/*
 * Base activity for screens that pair a ViewBinding with a BaseViewModel, each built once by the
 * subclass through lazy properties. onCreate touches both, so they exist before the binding root
 * becomes the content view and system bar insets are applied, and then it calls initView. With
 * lazyLoadEnabled fixed true, initData runs once on the first onResume, when binding and view
 * model are both ready.
 */
package com.lanrania.lib_base.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.lanrania.lib_base.utils.EdgeToEdgeUtils
import com.lanrania.lib_base.viewmodel.BaseViewModel

abstract class MVVMBaseActivity<VM : BaseViewModel, B : ViewBinding> : AppCompatActivity() {

    val viewModel: VM by lazy { createViewModel() }
    /**
     * model is an alias that returns the same lazily created viewModel instance.
     */
    val model: VM get() = viewModel

    val binding: B by lazy {createViewBinding()}

    private var firstLoad = true

    override fun onDestroy() {
        super.onDestroy()
        firstLoad = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding ?: throw IllegalArgumentException("${javaClass.simpleName}.createViewBinding() 不能返回 null")
        viewModel ?: throw IllegalArgumentException("${javaClass.simpleName}.createViewModel() 不能返回 null")

        setContentView(binding.root)
        EdgeToEdgeUtils.applySystemBarInsets(this, binding.root)

        initView()

        if (!lazyLoadEnabled) {
            initData()
        }
    }

    override fun onResume() {
        super.onResume()
        if (firstLoad && lazyLoadEnabled) {
            initData()
            firstLoad = false
        }
    }

    private val lazyLoadEnabled: Boolean = true

    protected abstract fun createViewBinding(): B

    protected abstract fun createViewModel(): VM

    protected abstract fun initView()

    protected abstract fun initData()

}

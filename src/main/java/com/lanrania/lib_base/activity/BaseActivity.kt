/*
 * Base activity that builds its content from the ViewBinding given by createViewBinding, sets its
 * root as the content view and applies system bar insets to it. onCreate then calls initView, and
 * because lazyLoadEnabled is fixed true, initData runs in the first onResume instead.
 */
package com.lanrania.lib_base.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.lanrania.lib_base.utils.EdgeToEdgeUtils

abstract class BaseActivity<B : ViewBinding> : AppCompatActivity() {

    val binding: B by lazy {createViewBinding()}

    private var firstLoad = true

    override fun onDestroy() {
        super.onDestroy()
        firstLoad = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding ?: throw IllegalArgumentException("${javaClass.simpleName}.createViewBinding() 不能返回 null")
        setContentView(binding.root)
        EdgeToEdgeUtils.applySystemBarInsets(this, binding.root)

        initView()

        if (!lazyLoadEnabled) {
            initData()
        }
    }

    override fun onResume() {
        super.onResume()
        // firstLoad limits initData to the first resume, so coming back from another screen does
        // not reload data.
        if (firstLoad && lazyLoadEnabled) {
            initData()
            firstLoad = false
        }
    }

    private val lazyLoadEnabled: Boolean = true

    protected abstract fun createViewBinding(): B

    protected abstract fun initView()

    protected abstract fun initData()

}

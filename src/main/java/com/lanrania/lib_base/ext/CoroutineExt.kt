package com.lanrania.lib_base.ext

import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.lanrania.lib_base.viewmodel.BaseViewModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Runs [block] on the IO dispatcher in the view model's scope; a failure is logged and hides the loading. */
fun BaseViewModel.requestIO(block: suspend CoroutineScope.() -> Unit): Job {
    val handler = CoroutineExceptionHandler { _, e ->
        LogUtils.e("requestIO 失败: $e")
        hideLoading()
    }
    return viewModelScope.launch(Dispatchers.IO + handler, block = block)
}

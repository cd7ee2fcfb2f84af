package com.lanrania.lib_base.viewmodel

import androidx.lifecycle.ViewModel
import com.lanrania.lib_base.entity.LoadingData
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

open class BaseViewModel : ViewModel() {

    /** Emitted from any thread; screens collect it and show or hide their loading dialog. */
    private val _loadingState = MutableSharedFlow<LoadingData>(extraBufferCapacity = 64)
    val loadingState: SharedFlow<LoadingData> = _loadingState.asSharedFlow()

    fun showLoading(tips: String = "加载中") {
        _loadingState.tryEmit(LoadingData(LOADING_SHOW, tips))
    }

    fun hideLoading() {
        _loadingState.tryEmit(LoadingData(LOADING_HIDE))
    }

    companion object {
        const val LOADING_SHOW = 1001
        const val LOADING_HIDE = 1002
    }
}

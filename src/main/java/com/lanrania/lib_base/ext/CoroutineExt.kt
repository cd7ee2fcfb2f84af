/*
 * Coroutine helpers: one launches view-model work on the IO dispatcher with a catch-all handler;
 * the other builds a cancellable once-a-second countdown from a flow.
 */
package com.lanrania.lib_base.ext

import androidx.lifecycle.viewModelScope
import com.lanrania.lib_base.viewmodel.BaseViewModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

/** Runs [block] on the IO dispatcher in the view model's scope; a failure is logged and hides the loading. */
fun BaseViewModel.requestIO(block: suspend CoroutineScope.() -> Unit): Job {
    // The handler sees only uncaught failures. Cancellation, such as when the view model is
    // cleared, does not reach it, so the loading is not hidden then.
    val handler = CoroutineExceptionHandler { _, e ->
        e.printStackTrace()
        hideLoading()
    }
    return viewModelScope.launch(Dispatchers.IO + handler, block = block)
}

/**
 * Counts down from [total] seconds on [scope]'s thread (the main one for a lifecycle scope): [onStart]
 * first, then [onTick] with the seconds left (total, total - 1, ... 1) once a second, then [onFinish].
 */
fun countDownCoroutines(
    total: Int,
    scope: CoroutineScope,
    onTick: (Int) -> Unit,
    onStart: (() -> Unit)? = null,
    onFinish: (() -> Unit)? = null
): Job {
    // Example: total 3 ticks 3, 2 and 1, then onFinish about 3 seconds after onStart. Total 0 or
    // less gives onStart and then onFinish at once. Cancelling the Job also runs onFinish through
    // onCompletion.
    return flow {
        for (left in total downTo 1) {
            emit(left)
            delay(1000)
        }
    }.onStart { onStart?.invoke() }
        .onEach { onTick.invoke(it) }
        .onCompletion { onFinish?.invoke() }
        .launchIn(scope)
}

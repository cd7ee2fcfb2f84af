/*
 * Checks that BaseViewModel.requestIO runs its block away from the main thread and that a failure
 * inside the block hides the loading it showed. A collector records every loadingState emission
 * while the request runs.
 */
package com.lanrania.lib_base.viewmodel

import android.os.Looper
import com.lanrania.lib_base.entity.LoadingData
import com.lanrania.lib_base.ext.requestIO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class BaseViewModelTest {

    @Test
    fun requestIORunsOffTheMainThreadAndHidesTheLoadingWhenItFails() = runBlocking {
        val model = BaseViewModel()
        val seen = mutableListOf<LoadingData>()
        // Unconfined starts the collector at once in this thread, so it is already collecting when
        // the request emits.
        val collector = launch(Dispatchers.Unconfined) { model.loadingState.toList(seen) }
        var worker: Thread? = null

        model.requestIO {
            worker = Thread.currentThread()
            model.showLoading("登录中")
            throw IOException("network down")
        }.join()
        collector.cancel()

        assertNotSame(Looper.getMainLooper().thread, worker)
        // showLoading emits code 1001 with its text, and the IOException leads to a 1002 emission
        // that hides it.
        assertEquals(listOf(LoadingData(1001, "登录中"), LoadingData(1002)), seen)
    }
}

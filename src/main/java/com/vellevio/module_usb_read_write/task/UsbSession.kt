/*
 * Keeps one process-wide USB session that screens and the foreground service share. attach counts
 * clients and hands out one UsbFileManagerViewModel from a shared store. detach and finishTask
 * schedule a delayed release that clears that store and stops USB host listening, but only if no
 * client and no task remain by then. startTask starts UsbOperationService and suspends until
 * foregroundReady or foregroundFailed settles the pending deferred. finishTask stops the service
 * after a delay unless a new task has started.
 */
package com.vellevio.module_usb_read_write.task

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.vellevio.module_usb_read_write.UsbDriveManager
import com.vellevio.module_usb_read_write.ui.UsbFileManagerViewModel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

internal object UsbSession {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private lateinit var application: Application
    private var store: ViewModelStore? = null
    /**
     * Clamped at zero, so an unmatched detach leaves it at 0.
     */
    private var clients = 0
    private var releaseJob: Job? = null
    private var serviceStopJob: Job? = null
    private var serviceReady: CompletableDeferred<Unit>? = null

    var taskActive = false
        private set
    var taskGeneration = 0L
        private set

    fun attach(context: Context): UsbFileManagerViewModel {
        application = context.applicationContext as Application
        // A re-attach within the 2 s release window keeps the existing store and ViewModel.
        releaseJob?.cancel()
        clients++
        UsbDriveManager.init(application)
        val owner = store ?: ViewModelStore().also { store = it }
        return ViewModelProvider(owner, ViewModelProvider.NewInstanceFactory())[UsbFileManagerViewModel::class.java]
    }

    fun detach() {
        clients = (clients - 1).coerceAtLeast(0)
        scheduleRelease()
    }

    // 启动前台服务并等待其就绪，超时 10 秒
    suspend fun startTask() {
        // A second start while a task is active throws IllegalStateException.
        check(!taskActive) { "已有任务运行中" }
        taskActive = true
        taskGeneration++
        serviceStopJob?.cancel()
        releaseJob?.cancel()
        // Stored before the service starts, so the service's ready or failed callback finds it.
        val ready = CompletableDeferred<Unit>().also { serviceReady = it }
        ContextCompat.startForegroundService(application, Intent(application, UsbOperationService::class.java))
        // Throws TimeoutCancellationException after 10 s, or rethrows the error passed to
        // foregroundFailed.
        withTimeout(10_000) { ready.await() }
    }

    fun foregroundReady() {
        serviceReady?.complete(Unit)
    }

    fun foregroundFailed(error: Throwable) {
        serviceReady?.completeExceptionally(error)
    }

    /**
     * Returns null after release; otherwise returns the same instance attach gave, since the store
     * is shared.
     */
    fun model(): UsbFileManagerViewModel? =
        store?.let { ViewModelProvider(it, ViewModelProvider.NewInstanceFactory())[UsbFileManagerViewModel::class.java] }

    fun finishTask() {
        taskActive = false
        serviceReady = null
        // 延迟停止服务，期间若有新任务启动则保留服务
        serviceStopJob = scope.launch {
            delay(1500)
            // Example: finishTask at t and startTask at t+1 s. startTask cancels this job, and
            // taskActive is true again anyway.
            if (!taskActive) application.stopService(Intent(application, UsbOperationService::class.java))
        }
        scheduleRelease()
    }

    // 无客户端且无任务时，延迟释放 ViewModel 并停止 USB 监听
    private fun scheduleRelease() {
        // Each call restarts the 2 s window, so only the latest detach or finish decides.
        releaseJob?.cancel()
        releaseJob = scope.launch {
            delay(2000)
            if (clients == 0 && !taskActive) {
                store?.clear()
                store = null
                UsbDriveManager.stopUsbHostListening()
            }
        }
    }
}

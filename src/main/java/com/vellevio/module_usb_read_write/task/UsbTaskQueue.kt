/*
 * Runs a list of USB tasks as one batch on the given dispatcher and reports progress through a
 * StateFlow. A Mutex keeps batches from overlapping on the device, and a generation counter stops
 * a superseded or cancelled batch from publishing. Each execute and cancel call bumps that
 * counter, and publish drops any state carrying an older one.
 */
package com.vellevio.module_usb_read_write.task

import com.vellevio.module_usb_read_write.model.UsbError
import com.vellevio.module_usb_read_write.model.UsbResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 单 IO 设备：同一时刻只执行一个批次，[execute] 会取消上一批次再启动新批次。
 * - 进度在任务入队、执行中、完成/失败后均通过 [batchState] 推送。
 * - 支持单任务重试。
 */
class UsbTaskQueue(
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {

    private val ioGate = Mutex()
    private var job: Job? = null
    /**
     * Bumped by execute and cancel; publish compares a batch's captured value against it.
     */
    private var generation = 0L

    private val _batchState = MutableStateFlow(UsbBatchState(0, 0, 0))
    val batchState: StateFlow<UsbBatchState> = _batchState.asStateFlow()

    var maxRetry: Int = 0

    @Synchronized
    fun execute(
        tasks: List<UsbTask>,
        scope: CoroutineScope,
        onTaskResult: ((UsbTask, UsbResult<Unit>) -> Unit)? = null
    ) {
        job?.cancel()
        generation++
        val myGen = generation
        val snapshot = tasks.toList()
        // Attempts equal retry + 1. For example, maxRetry 3 gives 4 attempts, and a negative value
        // gives 1.
        val retry = maxRetry.coerceIn(0, 10)
        _batchState.value = UsbBatchState(total = snapshot.size, completed = 0, failed = 0)

        job = scope.launch(dispatcher) {
            ioGate.withLock {
                // The cancelled previous batch may hold the lock until it reaches a suspension
                // check, so cancellation is re-checked after acquiring it.
                ensureActive()
                var state = UsbBatchState(total = snapshot.size, completed = 0, failed = 0)
                for (task in snapshot) {
                    ensureActive()
                    state = state.copy(currentTaskName = task.name)
                    publish(myGen, state)

                    // The attempt range always has at least one element, so this value is
                    // overwritten by the first attempt.
                    var last: UsbResult<Unit> = UsbResult.Failure(UsbError.unknown())
                    for (attempt in 0..retry) {
                        ensureActive()
                        last = try {
                            task.action()
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            UsbResult.Failure(UsbError.io(e))
                        }
                        ensureActive()
                        if (last.isSuccess) break
                    }

                    // Each task adds to exactly one of the two counts. Two successes and one
                    // failure give completed 2 and failed 1.
                    state = state.copy(
                        completed = state.completed + if (last.isSuccess) 1 else 0,
                        failed = state.failed + if (last.isFailure) 1 else 0
                    )
                    publish(myGen, state)
                    // Keeps a cancelled batch from delivering its last result to the callback.
                    ensureActive()
                    onTaskResult?.invoke(task, last)
                }
                publish(myGen, state.copy(currentTaskName = "", isFinished = true))
            }
        }
    }

    @Synchronized
    private fun publish(myGen: Long, state: UsbBatchState) {
        // A stale batch's updates are dropped.
        if (myGen != generation) return
        _batchState.value = state
    }

    @Synchronized
    fun cancel() {
        generation++
        job?.cancel()
        // Generation was bumped first, so later publishes from the old job cannot overwrite this
        // reset.
        _batchState.value = UsbBatchState(0, 0, 0)
    }
}

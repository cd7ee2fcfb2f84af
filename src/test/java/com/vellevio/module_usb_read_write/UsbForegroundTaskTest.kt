/*
 * Checks that a task started through UsbSession runs inside UsbOperationService in the foreground.
 * Starting the task starts the service, the service's notification follows the view model's
 * operation state, the notification's cancel action cancels the running job, and finishing the
 * task stops the service. The main looper is idled by hand after each step, because the session,
 * service and notification updates run there.
 */
package com.vellevio.module_usb_read_write

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.vellevio.module_usb_read_write.task.UsbOperationService
import com.vellevio.module_usb_read_write.task.UsbSession
import com.vellevio.module_usb_read_write.ui.UsbFileManagerViewModel
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UsbForegroundTaskTest {
    private val app = RuntimeEnvironment.getApplication()

    @After fun tearDown() = UsbDriveManager.release()

    @Test
    fun aTaskRunsInTheForegroundServiceWithItsProgressAndCanBeCancelledFromTheNotification() {
        val model = UsbSession.attach(app)
        // startTask is launched on the main dispatcher and is expected to complete only after the
        // service has been created.
        val started = CoroutineScope(Dispatchers.Main).launch { UsbSession.startTask() }
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(app).nextStartedService
        assertEquals(UsbOperationService::class.java.name, intent.component!!.className)

        // The service is created from the very intent that was started, and then the looper runs
        // so that startTask can complete.
        val service = Robolectric.buildService(UsbOperationService::class.java, intent).create().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(started.isCompleted)
        assertEquals(7301, shadowOf(service).lastForegroundNotificationId)

        // Setting the state to Running at 3 of 10 must show up in the notification's text and
        // progress after a second of looper time.
        model._operationState.value = UsbFileManagerViewModel.OperationState.Running("正在复制 a.txt", 3, 10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val shown = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(7301)
        assertEquals("正在复制 a.txt", shown.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(listOf(3, 10), listOf(shown.extras.getInt(Notification.EXTRA_PROGRESS), shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX)))

        val operation = Job().also { model.operationJob = it }
        // The cancel action must cancel whatever job is stored in operationJob.
        service.onStartCommand(Intent(app, UsbOperationService::class.java).setAction("usb.operation.CANCEL"), 0, 2)
        assertTrue(operation.isCancelled)

        UsbSession.finishTask()
        // After finishTask the service is expected to stop within 2 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(UsbOperationService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        UsbSession.detach()
        // This last idle lets the detach work run before tearDown releases the manager.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    }
}

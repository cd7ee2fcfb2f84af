/*
 * Foreground service that keeps a USB file task running while UsbSession reports one as active. On
 * start it records the session's task generation, creates a low-importance channel on Android O
 * and later, goes foreground and tells UsbSession whether that worked. It then copies the model's
 * Running progress into the ongoing notification. The notification's cancel button sends the
 * CANCEL action back to this service, which cancels the model's operation. On destroy it cancels
 * the operation only if the generation it recorded is still the active one.
 */
package com.vellevio.module_usb_read_write.task

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.vellevio.module_usb_read_write.ui.UsbFileManagerViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.launch

class UsbOperationService : Service() {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope; the scope is cancelled in
     * onDestroy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * -1 means no task is attached; onDestroy compares it so a later task is not cancelled by this
     * instance.
     */
    private var attachedGeneration = -1L

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // With no task active, the service stops without ever going foreground.
        if (!UsbSession.taskActive) {
            stopSelf()
            return
        }
        attachedGeneration = UsbSession.taskGeneration
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getSystemService(NotificationManager::class.java)
                    ?.createNotificationChannel(NotificationChannel(CHANNEL, "U盘文件任务", NotificationManager.IMPORTANCE_LOW))
            }
            startForeground(ID, notification("正在准备文件任务", 0, 0))
            // Reported only after startForeground returns; a thrown exception goes to
            // foregroundFailed instead.
            UsbSession.foregroundReady()

            // Mirror the running operation's progress into the ongoing notification
            scope.launch {
                // Without a model, no progress updates are posted and the initial notification
                // stays.
                val currentModel = UsbSession.model() ?: return@launch
                currentModel.operationState
                    .sample(500L)
                    .collect { state ->
                        if (state is UsbFileManagerViewModel.OperationState.Running) {
                            getSystemService(NotificationManager::class.java)
                                ?.notify(ID, notification(state.title, state.progress, state.total))
                        }
                    }
            }
        } catch (exception: Exception) {
            UsbSession.foregroundFailed(exception)
            stopSelf()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Each new start adopts the current generation and posts the foreground notification
        // again.
        if (UsbSession.taskActive) {
            attachedGeneration = UsbSession.taskGeneration
            try {
                startForeground(ID, notification("正在执行文件任务", 0, 0))
                UsbSession.foregroundReady()
            } catch (exception: Exception) {
                UsbSession.foregroundFailed(exception)
                stopSelf()
            }
        }
        // Comes from the notification's cancel action.
        if (intent?.action == CANCEL) UsbSession.model()?.cancelOperation()
        if (!UsbSession.taskActive) stopSelf()
        // The system will not recreate the service after its process is killed.
        return START_NOT_STICKY
    }

    private fun notification(title: String, progress: Int, total: Int): Notification {
        // Request code 1 keeps this PendingIntent separate from the content intent, which uses 0.
        val cancel = PendingIntent.getService(
            this,
            1,
            Intent(this, UsbOperationService::class.java).setAction(CANCEL),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val builder = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(android.R.drawable.stat_sys_upload)
            .setContentTitle("U盘文件管理器")
            .setContentText(title)
            .setOnlyAlertOnce(true)
            .setOngoing(true)
            .setProgress(total, progress.coerceIn(0, total.coerceAtLeast(0)), total <= 0)
            .addAction(0, "取消任务", cancel)
        // The content intent is set only when the package has a launch intent.
        packageManager.getLaunchIntentForPackage(packageName)?.let { intent ->
            builder.setContentIntent(
                PendingIntent.getActivity(
                    this,
                    0,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            )
        }
        return builder.build()
    }

    override fun onDestroy() {
        // The generation check stops an old instance from cancelling a newer task.
        if (UsbSession.taskActive && attachedGeneration == UsbSession.taskGeneration) {
            UsbSession.model()?.cancelOperation()
        }
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL = "usb_file_operations"
        private const val ID = 7301
        private const val CANCEL = "usb.operation.CANCEL"
    }
}

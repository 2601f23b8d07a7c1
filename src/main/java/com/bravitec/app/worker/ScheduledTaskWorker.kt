/*
 * Posts a reminder for each scheduled task whose time falls within five minutes either side of
 * now. Every run scans all tasks and matches them only by that window, so two runs inside one
 * window post the reminder again. The notification id comes from the task id, so the repeat
 * replaces the earlier reminder.
 */
package com.bravitec.app.worker

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.bravitec.app.data.local.AppDatabase
import com.bravitec.app.ui.settings.SettingsViewModel
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

/** 对到点的定时任务发出提醒通知 */
@HiltWorker
class ScheduledTaskWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val db: AppDatabase
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        // Settings' notifications switch (on unless turned off): off, no reminder is posted.
        if (!SettingsViewModel.notificationsOn(applicationContext)) return Result.success()
        val tasks = db.jikeTaskDao().getAllOnce()
        val now = System.currentTimeMillis()
        tasks.forEach { task ->
            if (kotlin.math.abs(task.time - now) < 5 * 60 * 1000) {
                // 5分钟内
                val nm = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // On Android 8 and later, the notification shows only if the scheduled_tasks
                // channel exists.
                val n = NotificationCompat.Builder(applicationContext, "scheduled_tasks")
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle("⏰ ${task.title}")
                    .setContentText(task.prompt.ifBlank { "定时任务提醒" })
                    .setAutoCancel(true)
                    .build()
                nm.notify(task.id.hashCode(), n)
            }
        }
        // Returns success whether or not any task matched.
        return Result.success()
    }
}

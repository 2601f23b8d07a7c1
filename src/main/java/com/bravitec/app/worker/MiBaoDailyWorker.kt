/*
 * Posts a daily digest notification with counts of today's to-dos and expenses, read from the
 * local database. Both counts compare each row's timestamp with local midnight. The worker returns
 * success even when notifications are off and nothing is posted.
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

/** 每日蜜报定时推送 */
@HiltWorker
class MiBaoDailyWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val db: AppDatabase
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        // Settings' notifications switch (on unless turned off): off, the digest is not posted.
        if (!SettingsViewModel.notificationsOn(applicationContext)) return Result.success()
        // Today's items: to-dos added and expenses dated since local midnight.
        val todayStart = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()
        // Loads every to-do and filters in memory. A to-do created exactly at midnight counts as
        // today.
        val todos = db.todoDao().getAllOnce().count { it.createdAt >= todayStart }
        // Uses the expense's own date, so an expense dated later today, or any future day, is
        // counted too.
        val expenses = db.expenseDao().getAllOnce().count { it.date >= todayStart }
        val msg = "待办 $todos 项 · 支出 $expenses 笔"
        val nm = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val n = NotificationCompat.Builder(applicationContext, "mibao_daily")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle("今日蜜报")
            .setContentText(msg)
            .setAutoCancel(true)
            .build()
        // The fixed id 1001 makes each run replace the previous digest instead of adding a new
        // one.
        nm.notify(1001, n)
        return Result.success()
    }
}

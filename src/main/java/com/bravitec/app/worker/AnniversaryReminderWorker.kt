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
import java.util.concurrent.TimeUnit

/** 纪念日3天内提醒 */
@HiltWorker
class AnniversaryReminderWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val db: AppDatabase
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        // Whole calendar days from the start of today, as the MiYu list counts them.
        val now = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()
        val oneDay = TimeUnit.DAYS.toMillis(1)
        val upcoming = db.anniversaryDao().getAllOnce().filter {
            // Keeps today and the next 3 days; past days are negative and dropped.
            Math.floorDiv(it.date - now, oneDay) in 0..3
        }
        if (upcoming.isNotEmpty() && SettingsViewModel.notificationsOn(applicationContext)) {
            val nm = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            upcoming.forEach { ann ->
                val daysLeft = TimeUnit.MILLISECONDS.toDays(ann.date - now)
                // Counted from the start of today, so any time later today reads as today.
                val text = if (daysLeft <= 0) "${ann.title} 就是今天！" else "${ann.title} 还有 $daysLeft 天"
                val n = NotificationCompat.Builder(applicationContext, "anniversary_reminders")
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle("${ann.emoji} 纪念日提醒")
                    .setContentText(text)
                    .setAutoCancel(true)
                    .build()
                // Each anniversary's id gives a stable notification id, so repeat runs replace its
                // notification instead of stacking.
                nm.notify(ann.id.hashCode(), n)
            }
        }
        return Result.success()
    }
}

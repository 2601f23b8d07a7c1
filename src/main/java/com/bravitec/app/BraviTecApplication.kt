/*
 * Starts the app process: it injects the worker factory, registers the notification channels and
 * enqueues the recurring background jobs with WorkManager. onCreate runs the Hilt base first, then
 * creates the channels on the main thread, then hands scheduleWorkers to a one-shot background
 * thread. WorkManager builds its workers through workManagerConfiguration, which reads the
 * injected workerFactory. Nothing may ask for WorkManager before injection has run. Each job is
 * enqueued under a fixed unique name, so relaunching the app does not pile up duplicate jobs.
 */
package com.bravitec.app

import android.app.NotificationChannel
import android.app.NotificationManager
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.bravitec.app.worker.AnniversaryReminderWorker
import com.bravitec.app.worker.InsightWorker
import com.bravitec.app.worker.MiBaoDailyWorker
import com.bravitec.app.worker.ScheduledTaskWorker
import com.bravitec.app.worker.SyncWorker
import dagger.hilt.android.HiltAndroidApp
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.inject.Inject

@HiltAndroidApp
class BraviTecApplication : Hilt_BraviTecApplication(), Configuration.Provider {

    /**
     * Hilt sets this during super.onCreate. Because it is lateinit, reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var workerFactory: HiltWorkerFactory

    /**
     * A fresh configuration is built on each read. Handing WorkManager the Hilt factory lets
     * workers receive their injected dependencies.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setWorkerFactory(workerFactory)
            .build()

    override fun onCreate() {
        // This call must stay first, because this is where Hilt injects workerFactory.
        super.onCreate()
        // Runs synchronously, so the channels exist before this launch's scheduling thread starts.
        createNotificationChannels()
        // Scheduling runs off the main thread, so WorkManager's setup does not delay app start.
        // shutdown() lets the one task finish, then the thread ends.
        Executors.newSingleThreadExecutor().apply {
            execute { scheduleWorkers() }
            shutdown()
        }
    }

    /**
     * KEEP leaves an already enqueued periodic job and its timing untouched, so intervals and
     * initial delays changed here do not reach devices that already hold the job. REPLACE on
     * sync_immediate cancels any pending one-shot sync, so each launch leaves one, which runs once
     * a network is connected. WorkManager's minimum periodic interval is 15 minutes, and
     * scheduled_tasks uses exactly that.
     */
    private fun scheduleWorkers() {
        val wm = WorkManager.getInstance(this)

        // 联网后立即同步一次
        wm.enqueueUniqueWork(
            "sync_immediate",
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<SyncWorker>()
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
        )

        // 联网时每 30 分钟同步
        wm.enqueueUniquePeriodicWork(
            "sync_periodic",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<SyncWorker>(30, TimeUnit.MINUTES)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
        )

        // 每日蜜报（每 24 小时，首次延迟 1 小时）
        wm.enqueueUniquePeriodicWork(
            "mibao_daily",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<MiBaoDailyWorker>(24, TimeUnit.HOURS)
                .setInitialDelay(1, TimeUnit.HOURS)
                .build()
        )

        // 纪念日检查（每 12 小时，首次延迟 30 分钟）
        wm.enqueueUniquePeriodicWork(
            "anniversary_reminder",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<AnniversaryReminderWorker>(12, TimeUnit.HOURS)
                .setInitialDelay(30, TimeUnit.MINUTES)
                .build()
        )

        // 定时任务执行（每 15 分钟检查）
        wm.enqueueUniquePeriodicWork(
            "scheduled_tasks",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<ScheduledTaskWorker>(15, TimeUnit.MINUTES)
                .build()
        )

        // InsightEngine 检查（每小时一次）
        wm.enqueueUniquePeriodicWork(
            "insight_engine",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<InsightWorker>(1, TimeUnit.HOURS)
                .build()
        )
    }

    /**
     * Notifications must name one of these channel ids to be posted, and the second string is the
     * title users see in system settings. Calling this on every launch with the same ids creates
     * no duplicates.
     */
    private fun createNotificationChannels() {
        val nm = getSystemService(NotificationManager::class.java)

        nm.createNotificationChannel(
            NotificationChannel("mibao_daily", "每日蜜报", NotificationManager.IMPORTANCE_DEFAULT).apply {
                description = "每日蜜报推送"
            }
        )

        nm.createNotificationChannel(
            NotificationChannel("anniversary_reminders", "纪念日提醒", NotificationManager.IMPORTANCE_DEFAULT).apply {
                description = "纪念日到期提醒"
            }
        )

        // IMPORTANCE_LOW shows these notifications without sound, unlike the two DEFAULT channels
        // above.
        nm.createNotificationChannel(
            NotificationChannel("scheduled_tasks", "定时任务", NotificationManager.IMPORTANCE_LOW).apply {
                description = "定时任务执行通知"
            }
        )
    }
}

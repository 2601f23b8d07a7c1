package com.bravitec.app.worker

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.testing.TestListenableWorkerBuilder
import com.bravitec.app.data.local.AppDatabase
import com.bravitec.app.model.entity.AnniversaryEntity
import com.bravitec.app.model.entity.DailyExpenseEntity
import com.bravitec.app.model.entity.JikeTaskEntity
import com.bravitec.app.model.entity.TodoItemEntity
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WorkersTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val db = Room.inMemoryDatabaseBuilder(ctx, AppDatabase::class.java).build()
    private val nm = ctx.getSystemService(NotificationManager::class.java)
    private val now = System.currentTimeMillis()

    @After
    fun tearDown() = db.close()

    private inline fun <reified W : CoroutineWorker> runWorker(): ListenableWorker.Result = runBlocking {
        TestListenableWorkerBuilder<W>(ctx).setWorkerFactory(object : WorkerFactory() {
            override fun createWorker(c: Context, name: String, p: WorkerParameters): ListenableWorker? = when (name) {
                AnniversaryReminderWorker::class.java.name -> AnniversaryReminderWorker(c, p, db)
                ScheduledTaskWorker::class.java.name -> ScheduledTaskWorker(c, p, db)
                MiBaoDailyWorker::class.java.name -> MiBaoDailyWorker(c, p, db)
                else -> null
            }
        }).build().doWork()
    }

    private fun posted(): List<Notification> = shadowOf(nm).allNotifications

    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test
    fun anniversaryTwoDaysAwayIsAnnounced() {
        runBlocking {
            db.anniversaryDao().upsert(AnniversaryEntity(id = "a1", title = "Wedding", date = now + TimeUnit.HOURS.toMillis(49)))
            db.anniversaryDao().upsert(AnniversaryEntity(id = "a2", title = "Later", date = now + TimeUnit.DAYS.toMillis(10)))
        }
        assertEquals(ListenableWorker.Result.success(), runWorker<AnniversaryReminderWorker>())
        val n = posted().single()
        assertEquals("anniversary_reminders", n.channelId)
        assertEquals("Wedding 还有 2 天", n.text())
    }

    @Test
    fun taskDueNowIsAnnounced() {
        runBlocking {
            db.jikeTaskDao().upsert(JikeTaskEntity(id = "j1", title = "Standup", time = now, prompt = "Join the call"))
            db.jikeTaskDao().upsert(JikeTaskEntity(id = "j2", title = "Tonight", time = now + TimeUnit.HOURS.toMillis(3)))
        }
        assertEquals(ListenableWorker.Result.success(), runWorker<ScheduledTaskWorker>())
        val n = posted().single()
        assertEquals("scheduled_tasks", n.channelId)
        assertEquals("Join the call", n.text())
    }

    @Test
    fun dailyReportCountsTodosAndExpenses() {
        runBlocking {
            db.todoDao().upsert(TodoItemEntity(id = "t1", title = "A"))
            db.todoDao().upsert(TodoItemEntity(id = "t2", title = "B"))
            db.expenseDao().upsert(DailyExpenseEntity(id = "e1", name = "Lunch"))
        }
        assertEquals(ListenableWorker.Result.success(), runWorker<MiBaoDailyWorker>())
        val n = shadowOf(nm).getNotification(1001)
        assertEquals("mibao_daily", n.channelId)
        assertEquals("待办 2 项 · 支出 1 笔", n.text())
    }
}

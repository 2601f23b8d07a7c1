/*
 * Runs four background workers under Robolectric. Each is built with TestListenableWorkerBuilder
 * and a WorkerFactory that hands it the in-memory database, or the InsightEngine for the insight
 * worker, and doWork is called directly. Results come from the shadow NotificationManager, which
 * keeps every notification posted during a test, so the test can check channel ids and texts. The
 * insight engine is built lazily, so only the insight test constructs it and its services. One
 * test flips the "notifications_enabled" preference to check the workers stay silent while it is
 * off.
 */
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
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.model.entity.AnniversaryEntity
import com.bravitec.app.model.entity.DailyExpenseEntity
import com.bravitec.app.model.entity.JikeTaskEntity
import com.bravitec.app.model.entity.TodoItemEntity
import com.bravitec.app.service.ai.OpenAICompatibleClient
import com.bravitec.app.service.calendar.CalendarService
import com.bravitec.app.service.finance.FinanceService
import com.bravitec.app.service.health.HealthService
import com.bravitec.app.service.insight.InsightEngine
import com.bravitec.app.service.report.MiBaoService
import com.bravitec.app.service.security.KeychainService
import com.bravitec.app.service.sync.SyncManager
import com.bravitec.app.service.todo.TodoService
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
    /**
     * Captured once per test, so seeded times and worker checks share one reference point.
     */
    private val now = System.currentTimeMillis()
    private val prefs = ctx.getSharedPreferences("bravitec_prefs", Context.MODE_PRIVATE)

    /** The real engine; its AI calls go to a closed port and fail, as they do offline. */
    private val insightEngine by lazy {
        // Port 1 on localhost has no listener, so every AI request fails.
        val keychain = KeychainService(ctx).apply { set("ios.aiBaseURL", "http://127.0.0.1:1/ai") }
        val api = PocketBaseApi(OkHttpClient(), prefs)
        val ai = OpenAICompatibleClient(OkHttpClient(), keychain, api)
        val calendar = CalendarService(ctx)
        val health = HealthService(ctx)
        with(db) {
            val sync = SyncManager(
                ctx, api, prefs, keychain, messageDao(), conversationDao(), expenseDao(), bigTicketDao(), loanDao(),
                wishlistDao(), incomeDao(), moodDao(), anniversaryDao(), todoDao(), jikeTaskDao(), vaultItemDao(),
                miBaoReportDao(), noteDao(), meetingNoteDao(), reportDao(), taskChainDao()
            )
            val finance = FinanceService(expenseDao(), bigTicketDao(), loanDao(), wishlistDao(), incomeDao(), api, ai, sync)
            InsightEngine(
                health, finance, TodoService(todoDao(), calendar, sync, api),
                MiBaoService(health, ai, finance, calendar, todoDao(), messageDao(), miBaoReportDao()), prefs
            )
        }
    }

    @After
    fun tearDown() = db.close()

    /**
     * reified gives the builder W's class. The factory then builds the worker matching its class
     * name and injects the database or engine that the real constructors need.
     */
    private inline fun <reified W : CoroutineWorker> runWorker(): ListenableWorker.Result = runBlocking {
        TestListenableWorkerBuilder<W>(ctx).setWorkerFactory(object : WorkerFactory() {
            override fun createWorker(c: Context, name: String, p: WorkerParameters): ListenableWorker? = when (name) {
                AnniversaryReminderWorker::class.java.name -> AnniversaryReminderWorker(c, p, db)
                ScheduledTaskWorker::class.java.name -> ScheduledTaskWorker(c, p, db)
                MiBaoDailyWorker::class.java.name -> MiBaoDailyWorker(c, p, db)
                InsightWorker::class.java.name -> InsightWorker(c, p, insightEngine)
                else -> null
            }
        }).build().doWork()
    }

    /**
     * The shadow keeps all notifications posted in this test, so the lists grow across worker
     * runs.
     */
    private fun posted(): List<Notification> = shadowOf(nm).allNotifications

    /**
     * Reads the notification body from EXTRA_TEXT; a missing text becomes the string "null".
     */
    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    /** Dates are stored at local midnight; days are whole calendar days, so today's is still announced. */
    @Test
    fun anniversaryTwoDaysAwayIsAnnounced() {
        // Epoch milliseconds of local midnight the given number of days from today, matching how
        // dates are stored.
        fun midnight(days: Long) = LocalDate.now().plusDays(days).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        runBlocking {
            db.anniversaryDao().upsert(AnniversaryEntity(id = "a0", title = "Birthday", date = midnight(0)))
            db.anniversaryDao().upsert(AnniversaryEntity(id = "a1", title = "Wedding", date = midnight(2)))
            // Ten days out, so it is not announced. a0 (today) and a1 (two days) are announced,
            // giving the two texts asserted below.
            db.anniversaryDao().upsert(AnniversaryEntity(id = "a2", title = "Later", date = now + TimeUnit.DAYS.toMillis(10)))
        }
        assertEquals(ListenableWorker.Result.success(), runWorker<AnniversaryReminderWorker>())
        assertEquals(setOf("anniversary_reminders"), posted().map { it.channelId }.toSet())
        assertEquals(setOf("Birthday 就是今天！", "Wedding 还有 2 天"), posted().map { it.text() }.toSet())
    }

    @Test
    fun taskDueNowIsAnnounced() {
        runBlocking {
            // j1 is due now and j2 three hours later, so only j1 posts. The body is the task's
            // prompt, not its title.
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

    @Test
    fun notificationsSwitchSilencesTheWorkers() {
        runBlocking {
            // An anniversary about two days ahead and a task due now, so each worker has something
            // to post when enabled.
            db.anniversaryDao().upsert(AnniversaryEntity(id = "a1", title = "Wedding", date = now + TimeUnit.HOURS.toMillis(49)))
            db.jikeTaskDao().upsert(JikeTaskEntity(id = "j1", title = "Standup", time = now))
        }
        // The off pass must post nothing. Because posted() accumulates, the on pass then shows all
        // three channels.
        for (on in listOf(false, true)) {
            // commit stores the switch synchronously before the workers read it.
            prefs.edit().putBoolean("notifications_enabled", on).commit()
            runWorker<AnniversaryReminderWorker>(); runWorker<ScheduledTaskWorker>(); runWorker<MiBaoDailyWorker>()
            assertEquals(if (on) setOf("anniversary_reminders", "scheduled_tasks", "mibao_daily") else emptySet<String>(),
                posted().map { it.channelId }.toSet())
        }
    }

    @Test
    fun hourlyInsightIsSaved() {
        // Even with every AI call failing, the worker reports success and stores an insight under
        // "insight_current".
        runBlocking { db.todoDao().upsert(TodoItemEntity(id = "t1", title = "Done", isDone = true)) }
        assertEquals(ListenableWorker.Result.success(), runWorker<InsightWorker>())
        assertNotNull(prefs.getString("insight_current", null))
    }
}

/*
 * Drives the real services over an in-memory Room database and the stub servers from AiTestEnv.
 * The first test adds and deletes one row per service through roundTrip, then checks AI parsing
 * and server-side deletion. The second checks chat filtering, streaming, insights, chat context,
 * reports and the daily archive. One SyncManager built from the DAOs is shared by the to-do and
 * finance services, and the database and servers are closed after each test.
 */
package com.bravitec.app.service

import android.app.Application
import androidx.room.Room
import com.bravitec.app.data.local.AppDatabase
import com.bravitec.app.model.domain.VaultField
import com.bravitec.app.model.entity.JikeTaskEntity
import com.bravitec.app.model.entity.MiBaoReportEntity
import com.bravitec.app.model.entity.MoodEntryEntity
import com.bravitec.app.model.entity.OBMessageEntity
import com.bravitec.app.model.domain.ChatMessage
import com.bravitec.app.service.ai.agents.ChatAgent
import com.bravitec.app.service.anniversary.AnniversaryService
import com.bravitec.app.service.calendar.CalendarService
import com.bravitec.app.service.chat.ChatSyncManager
import com.bravitec.app.service.chat.DailySummarizer
import com.bravitec.app.service.finance.FinanceService
import com.bravitec.app.service.health.HealthService
import com.bravitec.app.service.insight.InsightEngine
import com.bravitec.app.service.mood.MoodService
import com.bravitec.app.service.report.MiBaoService
import com.bravitec.app.service.sync.SyncManager
import com.bravitec.app.service.task.TaskService
import com.bravitec.app.service.todo.TodoService
import com.bravitec.app.service.vault.VaultService
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServicesRoundTripTest {
    private val env = AiTestEnv()
    /**
     * A fresh in-memory database per test instance, so every table starts empty.
     */
    private val db = Room.inMemoryDatabaseBuilder(env.ctx, AppDatabase::class.java).build()
    private val sync = with(db) {
        SyncManager(
            env.ctx, env.api, env.prefs, env.keychain, messageDao(), conversationDao(), expenseDao(),
            bigTicketDao(), loanDao(), wishlistDao(), incomeDao(), moodDao(), anniversaryDao(), todoDao(),
            jikeTaskDao(), vaultItemDao(), miBaoReportDao(), noteDao(), meetingNoteDao(), reportDao(), taskChainDao()
        )
    }

    @After
    fun tearDown() { db.close(); env.stop() }

    /** Adds through [add], finds the new row by [key] in [all], deletes it through [delete] and checks it is gone. */
    private suspend fun <T> roundTrip(all: () -> Flow<List<T>>, key: (T) -> String, add: suspend () -> Unit, delete: suspend (T) -> Unit) {
        // single() needs exactly one row afterwards, so the table must start empty and add must
        // insert one row. Anything else throws before delete runs.
        add()
        val row = all().first().single()
        delete(row)
        // key only labels the failure message.
        assertTrue("${key(row)} still listed", all().first().isEmpty())
    }

    @Test
    fun eachServiceAddsAndDeletes() = runBlocking {
        // Each service gets its own DAOs; the to-do and finance services also take the shared
        // SyncManager.
        val mood = MoodService(db.moodDao(), env.api)
        val vault = VaultService(db.vaultItemDao(), env.api)
        val anniversary = AnniversaryService(db.anniversaryDao(), env.api, env.ctx)
        val task = TaskService(db.jikeTaskDao(), env.api)
        val todo = TodoService(db.todoDao(), CalendarService(env.ctx), sync, env.api)
        val finance = FinanceService(db.expenseDao(), db.bigTicketDao(), db.loanDao(), db.wishlistDao(), db.incomeDao(), env.api, env.client, sync)

        roundTrip(mood::getAll, { it.mood }, { mood.add("happy", 4, "sunny") }) { mood.delete(it.id) }
        roundTrip(vault::getAll, { it.title }, { vault.add("ACCOUNT", "mail", listOf(VaultField("user", "me"))) }) {
            // The fields list is stored as JSON text of label/value objects.
            assertEquals("""[{"label":"user","value":"me"}]""", it.fieldsJson)
            vault.delete(it.id)
        }
        roundTrip(anniversary::getAll, { it.title }, { anniversary.add("wedding", 1000L, "💍") }) { anniversary.delete(it.id) }
        roundTrip(task::getAll, { it.title }, { task.save(JikeTaskEntity(title = "water")) }) { task.delete(it.id) }
        roundTrip(todo::getAll, { it.title }, { todo.add("call mom", priority = 3) }) { todo.delete(it.id) }
        roundTrip(finance::getAllExpenses, { it.name }, { finance.addExpense("lunch", 35.0, "🍜") }) {
            assertEquals("🍜", it.categoryIcon)
            finance.removeExpense(it.id)
        }
        roundTrip(finance::getAllBigTickets, { it.name }, { finance.addBigTicket("phone", 5000.0, "📱") }) {
            assertEquals(5000.0, it.purchaseAmount, 0.0)
            finance.removeBigTicket(it.id)
        }
        roundTrip(finance::getAllLoans, { it.name }, { finance.addLoan("car", 9000.0, 12, 2000L, 800.0) }) { finance.removeLoan(it.id) }
        roundTrip(finance::getAllIncome, { it.name }, { finance.addIncome("salary", 8000.0, 10) }) { finance.removeIncome(it.id) }
        roundTrip(finance::getAllWishlist, { it.name }, { finance.addWishlistItem("bike", 1200.0) }) { finance.removeWishlistItem(it.id) }

        // AI parsing routes 500 and above to big tickets.
        assertEquals("已记录：💰 phone ¥600.00", finance.parseAndAdd("phone 600"))
        assertEquals(600.0, finance.getAllBigTickets().first().single().purchaseAmount, 0.0)

        // Logged in, a delete also removes the synced copy on the server.
        env.api.register("me@example.com", "password1")
        // The record is created on the server directly, so its server id can be attached to a
        // local row that is already marked synced.
        val remote = env.api.create("mood_entries", buildJsonObject { put("mood", "calm") })["id"]!!.jsonPrimitive.content
        db.moodDao().upsert(MoodEntryEntity(id = "m1", mood = "calm", isSynced = true, remoteId = remote))
        // Deleting a synced row that has a remoteId is expected to delete that server record as
        // well.
        mood.delete("m1")
        assertTrue(env.api.list("mood_entries").none { it["id"]!!.jsonPrimitive.content == remote })
    }

    /** Rules jobs rest on: chat hides whole test markers only, a stream loses no piece, insights, chat context, reports and the daily archive count right. */
    @Test
    fun rulesTheJobsRestOn() = runBlocking {
        val chat = ChatSyncManager(db.messageDao(), db.conversationDao(), env.api)
        listOf("Shopping for honey jars this weekend", "ping").forEach { chat.appendMessage(ChatMessage(isUser = true, text = it)) }
        // "ping" is hidden as a whole message, while "Shopping…" stays even though "Shopping"
        // contains "ping".
        assertEquals(listOf("Shopping for honey jars this weekend"), chat.visibleMessages.value.map { it.text })

        // A long reply read slowly arrives whole.
        val long = (1..300).joinToString(" ") { "word$it" }
        // The 2 ms delay per piece makes the collector slower than the producer. Joining all the
        // pieces must still give the full reply.
        assertEquals("You said: $long", env.client.streamChat(long).onEach { delay(2) }.toList().joinToString(""))

        // Three open to-dos, one overdue: the overdue one is the insight.
        val todo = TodoService(db.todoDao(), CalendarService(env.ctx), sync, env.api)
        val finance = FinanceService(db.expenseDao(), db.bigTicketDao(), db.loanDao(), db.wishlistDao(), db.incomeDao(), env.api, env.client, sync)
        val health = HealthService(env.ctx)
        val miBao = MiBaoService(health, env.client, finance, CalendarService(env.ctx), db.todoDao(), db.messageDao(), db.miBaoReportDao())
        // Due one minute ago, so this to-do is overdue; the other two are added without a due
        // date.
        todo.add("Pay rent", dueDate = System.currentTimeMillis() - 60_000)
        todo.add("call mom"); todo.add("water plants")
        val engine = InsightEngine(health, finance, todo, miBao, env.prefs)
        // The title counts one overdue to-do.
        assertEquals("有1个待办已经逾期了，要不要现在处理？", engine.analyze()?.title)
        // Three dismissals mute the type for seven days, not for good.
        repeat(3) { engine.recordDismiss("todo_overdue") }
        assertTrue(engine.analyze()?.type != "todo_overdue")
        // Moving the mute timestamp to a moment ago ends the mute, so the overdue insight comes
        // back.
        env.prefs.edit().putLong("insight_mute_todo_overdue", System.currentTimeMillis() - 1).commit()
        assertEquals("todo_overdue", engine.analyze()?.type)
        // Chat's data context counts every open to-do, the overdue one too, though it lists ten.
        repeat(9) { todo.add("chore $it") }
        val context = ChatAgent(env.client, health, finance, todo).buildDataContext("待办")
        // The whole context is the failure message, so a mismatch prints it.
        assertTrue(context, context.contains("未完成(12项)") && context.contains("其中1项已逾期"))
        // No health data is no anomaly; a report made twice on one day is one day in the week.
        assertNull(miBao.generateHealthAdvice())
        miBao.generateReport(); miBao.generateReport()
        // Two reports on the same day must count as 共1天 (one day) in the week summary.
        assertTrue(miBao.generatePeriodSummary(MiBaoService.ReportPeriod.WEEK)!!.contains("共1天"))
        // A to-do an earlier day's report listed as completed is not completed again today.
        val done = db.todoDao().getAllOnce().first { it.title == "call mom" }
        // Toggling the open to-do marks it completed.
        todo.toggle(done.id)
        // 86_400_000 ms is 24 hours, so this report is dated a day earlier and lists the to-do's
        // id as completed.
        db.miBaoReportDao().upsert(MiBaoReportEntity(id = "yesterday", date = System.currentTimeMillis() - 86_400_000, completedTodosJson = """[{"id":"${done.id}"}]"""))
        // Today's report therefore lists no completed to-dos.
        assertEquals("[]", miBao.generateReport().completedTodosJson)

        // The daily archive summarizes yesterday's messages.
        val todayStart = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // 3_600_000 ms before local midnight is 23:00 yesterday, so this message belongs to the
        // day to archive.
        db.messageDao().upsert(OBMessageEntity(content = "picked up the honey jars", timestamp = todayStart - 3_600_000))
        DailySummarizer(db.messageDao(), env.client, env.prefs).archiveIfNeeded()
        // The archive is expected as a message that starts with 📋 and quotes the summarized text.
        assertTrue(db.messageDao().getRecentOnce().any { it.content.startsWith("📋") && it.content.contains("picked up the honey jars") })
    }
}

package com.bravitec.app.ui.todo

import android.app.Application
import android.content.Context
import androidx.compose.ui.test.*
import androidx.navigation.compose.rememberNavController
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.bravitec.app.data.local.AppDatabase
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.model.entity.TodoItemEntity
import com.bravitec.app.service.calendar.CalendarService
import com.bravitec.app.service.security.KeychainService
import com.bravitec.app.service.sync.SyncManager
import com.bravitec.app.service.todo.TodoService
import com.bravitec.app.testing.componentActivityRule
import com.bravitec.app.testing.withComponentActivity
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TodoScreenTest {
    val compose = componentActivityRule()
    @get:Rule val rules = withComponentActivity(compose)
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val db = Room.inMemoryDatabaseBuilder(ctx, AppDatabase::class.java).allowMainThreadQueries().build()
    private val dao = db.todoDao()
    /**
     * Built once per test instance and kept as a field, so the test can still read its filter
     * state after the UI interactions.
     */
    private val vm = with(db) {
        val prefs = ctx.getSharedPreferences("bravitec_prefs", Context.MODE_PRIVATE)
        val api = PocketBaseApi(OkHttpClient(), prefs)
        val sync = SyncManager(
            ctx, api, prefs, KeychainService(ctx), messageDao(), conversationDao(), expenseDao(),
            bigTicketDao(), loanDao(), wishlistDao(), incomeDao(), moodDao(), anniversaryDao(), todoDao(),
            jikeTaskDao(), vaultItemDao(), miBaoReportDao(), noteDao(), meetingNoteDao(), reportDao(), taskChainDao()
        )
        TodoViewModel(TodoService(todoDao(), CalendarService(ctx), sync, api))
    }

    private fun show(vararg seed: TodoItemEntity) {
        // runBlocking finishes every upsert before the screen is composed.
        runBlocking { seed.forEach { dao.upsert(it) } }
        compose.setContent { TodoScreen(rememberNavController(), vm) }
    }

    private fun waitFor(text: String) =
        compose.waitUntil(5000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun addsThroughTheForm(): Unit = with(compose) {
        show()
        onNodeWithText("+").performClick()
        // The form has one editable field, so hasSetTextAction identifies it without a label.
        onNode(hasSetTextAction()).performTextInput("Buy milk")
        onNodeWithText("Confirm").performClick()
        waitFor("Buy milk")
        assertEquals(listOf("Buy milk"), runBlocking { dao.getAllOnce() }.map { it.title })
    }

    @Test
    fun editsThroughTheForm(): Unit = with(compose) {
        // Seeded as already synced, so the false value asserted below shows the edit cleared the
        // flag.
        show(TodoItemEntity(id = "t1", title = "Old", isSynced = true))
        waitFor("Old")
        onNodeWithText("Old").performClick()
        onNode(hasSetTextAction()).performTextClearance()
        onNode(hasSetTextAction()).performTextInput("New")
        onNodeWithText("Confirm").performClick()
        waitFor("New")
        // The edit waits for the next sync to go up.
        assertEquals("New" to false, runBlocking { dao.getById("t1") }!!.let { it.title to it.isSynced })
    }

    @Test
    fun togglesAndDeletes(): Unit = with(compose) {
        show(TodoItemEntity(id = "t1", title = "Walk"))
        waitFor("Walk")
        // The single seeded row holds the only toggleable node.
        onNode(isToggleable()).performClick()
        waitFor("Done (1)")
        assertTrue(runBlocking { dao.getById("t1") }!!.isDone)
        // The ✕ for the finished row is found only after this "Done (1)" node is tapped.
        onNodeWithText("Done (1)").performClick()
        onNodeWithText("✕").performClick()
        waitFor("Nothing to do")
        // getById returns null once the row is deleted.
        assertEquals(null, runBlocking { dao.getById("t1") })
    }

    @Test
    fun filters(): Unit = with(compose) {
        // One hour in milliseconds; "late-b" falls due an hour before now, so it counts as
        // overdue.
        val hour = 3_600_000L
        show(
            TodoItemEntity(title = "urgent-a", priority = 3),
            TodoItemEntity(title = "late-b", dueDate = System.currentTimeMillis() - hour),
            TodoItemEntity(title = "done-c", isDone = true),
            TodoItemEntity(title = "plain-d"),
        )
        waitFor("plain-d")
        // Taps the pill, waits for recomposition, then checks each of the four titles: visible
        // exactly when it is listed. The title is passed as the assertion message, so a failure
        // names it.
        fun expect(pill: String, vararg titles: String) {
            onNodeWithText(pill).performClick()
            waitForIdle()
            listOf("urgent-a", "late-b", "done-c", "plain-d").forEach {
                assertEquals(it, it in titles, onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty())
            }
        }
        expect("重要", "urgent-a")
        expect("逾期", "late-b")
        expect("已完成", "done-c")
        // "全部" shows three titles, leaving out the done "done-c".
        expect("全部", "urgent-a", "late-b", "plain-d")
        // Selecting "全部" leaves the view model's filter at null.
        assertTrue(vm.filter.value == null)
    }
}

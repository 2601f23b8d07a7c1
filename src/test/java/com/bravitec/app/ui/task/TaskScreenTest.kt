/*
 * Compose test of the scheduled-task screen, backed by TaskService over an in-memory database's
 * task DAO and a PocketBaseApi on the default preferences. It adds a daily task through the form
 * and checks the stored fields. It then deletes the task and checks both the empty-state text and
 * the row count.
 */
package com.bravitec.app.ui.task

import android.app.Application
import android.content.Context
import androidx.compose.ui.test.*
import androidx.navigation.compose.rememberNavController
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.bravitec.app.data.local.AppDatabase
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.service.task.TaskService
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
class TaskScreenTest {
    val compose = componentActivityRule()
    @get:Rule val rules = withComponentActivity(compose)
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val db = Room.inMemoryDatabaseBuilder(ctx, AppDatabase::class.java).allowMainThreadQueries().build()
    private val dao = db.jikeTaskDao()
    /**
     * No stub URL is stored here; the test asserts only on local rows.
     */
    private val api = PocketBaseApi(OkHttpClient(), ctx.getSharedPreferences("bravitec_prefs", Context.MODE_PRIVATE))

    @Test
    fun addsAndDeletesATask(): Unit = with(compose) {
        setContent { TaskScreen(rememberNavController(), TaskViewModel(TaskService(dao, api))) }
        // The empty-state text confirms the list starts with no tasks.
        onNodeWithText("No scheduled tasks").assertExists()
        onNodeWithText("+").performClick()
        onNodeWithText("Title").performTextInput("Standup")
        onNodeWithText("AI prompt").performTextInput("Summarize yesterday")
        onNodeWithText("Daily").performClick()
        onNodeWithText("Confirm").performClick()
        // Waits for the title to appear in the list before reading the DAO, so the insert has
        // completed.
        waitUntil(5000) { onAllNodesWithText("Standup").fetchSemanticsNodes().isNotEmpty() }
        val task = runBlocking { dao.getAllOnce() }.single()
        // The "Daily" pill is stored as the repeat-mode string "DAILY".
        assertEquals(listOf("Standup", "Summarize yesterday", "DAILY"), listOf(task.title, task.prompt, task.repeatMode))

        // With one task there is a single "✕", so the click targets it.
        onNodeWithText("✕").performClick()
        waitUntil(5000) { onAllNodesWithText("No scheduled tasks").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(0, runBlocking { dao.getAllOnce() }.size)
    }
}

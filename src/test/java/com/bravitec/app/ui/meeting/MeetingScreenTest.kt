package com.bravitec.app.ui.meeting

import android.Manifest
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.bravitec.app.data.local.AppDatabase
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.service.calendar.CalendarService
import com.bravitec.app.service.security.KeychainService
import com.bravitec.app.service.speech.SpeechRecognizerService
import com.bravitec.app.service.sync.SyncManager
import com.bravitec.app.service.todo.TodoService
import com.bravitec.app.testing.componentActivityRule
import com.bravitec.app.testing.withComponentActivity
import com.bravitec.app.ui.honey.stubAiClient
import com.bravitec.stubs.AiStub
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSpeechRecognizer

/** The device recognizer hears [text]; restarts are posted to the main looper, so it runs first. */
fun recognize(text: String) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        .triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text)) })
    shadowOf(Looper.getMainLooper()).idle()
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MeetingScreenTest {
    val compose = componentActivityRule()
    @get:Rule val rules = withComponentActivity(compose)
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val ai = AiStub().apply { start() }
    private val db = Room.inMemoryDatabaseBuilder(ctx, AppDatabase::class.java).build()

    @After
    fun tearDown() { db.close(); ai.stop() }

    @Test
    fun recordedMeetingIsSummarizedIntoActionItemsAndOneBecomesATodo() {
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val prefs = ctx.getSharedPreferences("bravitec_prefs", Context.MODE_PRIVATE)
        val api = PocketBaseApi(OkHttpClient(), prefs)
        val sync = with(db) {
            SyncManager(
                ctx, api, prefs, KeychainService(ctx), messageDao(), conversationDao(), expenseDao(),
                bigTicketDao(), loanDao(), wishlistDao(), incomeDao(), moodDao(), anniversaryDao(), todoDao(),
                jikeTaskDao(), vaultItemDao(), miBaoReportDao(), noteDao(), meetingNoteDao(), reportDao(), taskChainDao()
            )
        }
        val todos = TodoService(db.todoDao(), CalendarService(ctx), sync, api)
        val vm = MeetingViewModel(ctx, SpeechRecognizerService(ctx), stubAiClient(ctx, ai), db.meetingNoteDao(), todos)
        compose.setContent { MeetingScreen(rememberNavController(), vm) }

        compose.onNodeWithText("🎙").performClick()
        // The stub echoes the prompt, so the minutes hold these lines again (translations included).
        recognize("待办追踪")
        recognize("- 写报告 @Li #Fri")
        compose.waitUntil(5_000) { compose.onAllNodesWithText("You said: Translate", substring = true).fetchSemanticsNodes().size == 2 }
        compose.onNodeWithText("⏹").performClick()

        compose.onNodeWithText("Minutes").performClick()
        compose.onNodeWithText("Generate minutes").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("+ 待办").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("写报告").assertExists()
        compose.onNodeWithText("+ 待办").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("✓ 待办").fetchSemanticsNodes().isNotEmpty() }

        assertEquals("写报告 @Li", runBlocking { db.todoDao().getAll().first().single().title })
        val note = runBlocking { db.meetingNoteDao().getAll().first().single() }
        assertTrue(note.content.contains("- 写报告 @Li #Fri") && note.actionItems.contains("写报告"))
    }
}

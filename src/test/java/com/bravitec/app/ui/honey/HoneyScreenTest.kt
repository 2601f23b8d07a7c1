/*
 * Tests the Honey screen's notes tab over an in-memory database and an AI client pointed at a
 * local AI stub. The single test adds a note by title and opens it. It types a body, asks the AI
 * to tidy it and waits for the echoed reply. It then saves and checks the stored body, and finally
 * reopens the note and deletes it. stubAiClient is also reused by other screen tests to get a
 * client aimed at the same kind of stub.
 */
package com.bravitec.app.ui.honey

import android.app.Application
import android.content.Context
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.rememberNavController
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.bravitec.app.data.local.AppDatabase
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.service.ai.OpenAICompatibleClient
import com.bravitec.app.service.security.KeychainService
import com.bravitec.app.testing.componentActivityRule
import com.bravitec.app.testing.withComponentActivity
import com.bravitec.stubs.AiStub
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** AI client against the stub, as the speech-screen tests use it too. */
fun stubAiClient(ctx: Context, ai: AiStub): OpenAICompatibleClient {
    // This keychain entry points the client at the stub's base URL.
    val keychain = KeychainService(ctx).apply { set("ios.aiBaseURL", ai.baseUrl) }
    val prefs = ctx.getSharedPreferences("bravitec_prefs", Context.MODE_PRIVATE)
    // Each call builds new HTTP clients. The PocketBase API reads the shared preferences, where no
    // server URL is set.
    return OpenAICompatibleClient(OkHttpClient(), keychain, PocketBaseApi(OkHttpClient(), prefs))
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HoneyScreenTest {
    val compose = componentActivityRule()
    @get:Rule val rules = withComponentActivity(compose)
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * This AI stub runs without a PocketBase stub behind it.
     */
    private val ai = AiStub().apply { start() }
    private val db = Room.inMemoryDatabaseBuilder(ctx, AppDatabase::class.java).build()

    @After
    fun tearDown() { db.close(); ai.stop() }

    private fun waitFor(text: String, present: Boolean = true) = compose.waitUntil(5_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() == present
    }

    @Test
    fun noteIsAddedEditedSummarizedAndDeleted() {
        val vm = HoneyViewModel(db.meetingNoteDao(), db.noteDao(), stubAiClient(ctx, ai))
        compose.setContent { HoneyScreen(rememberNavController(), vm) }
        // The tab label carries the note count, which is 0 on a fresh database.
        compose.onNodeWithText("笔记 · 0").performClick()
        compose.onNodeWithText("新笔记标题").performTextInput("Groceries")
        compose.onNodeWithText("添加").performClick()
        waitFor("Groceries")

        compose.onNodeWithText("Groceries").performClick()
        compose.onNodeWithText("正文").performTextInput("milk and eggs")
        compose.onNodeWithText("AI 整理").performClick()
        // The stub's reply to the body text must appear before saving.
        waitFor("You said: milk and eggs")
        compose.onNodeWithText("保存").performClick()
        waitFor("milk and eggs")
        // The stored body is still the typed text, so the AI reply shown does not replace it on
        // save.
        assertEquals("milk and eggs", runBlocking { db.noteDao().getAll().first().single().content })

        compose.onNodeWithText("Groceries").performClick()
        // Deleting from the reopened note removes it from both the list and the database.
        compose.onNodeWithText("删除").performClick()
        waitFor("Groceries", present = false)
        assertEquals(0, runBlocking { db.noteDao().getAll().first().size })
    }
}

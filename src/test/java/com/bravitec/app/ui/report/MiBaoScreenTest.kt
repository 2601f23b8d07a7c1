/*
 * Compose UI tests for the daily report screen, run under Robolectric with the PDF shadow and
 * against local HTTP stubs. UiEnv starts the backend stub and the AI stub. It points the stored
 * backend URL and the keychain's AI base URL at them, then builds the API client, AI client and
 * SyncManager over one in-memory Room database. Each test seeds that database first. show() then
 * wires FinanceService, MiBaoService and the view model over the same DAOs and sets the content,
 * so the screen reads exactly the seeded rows. tearDown closes the database and both stubs.
 */
package com.bravitec.app.ui.report

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.compose.rememberNavController
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.bravitec.app.data.local.AppDatabase
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.model.entity.DailyExpenseEntity
import com.bravitec.app.model.entity.MiBaoReportEntity
import com.bravitec.app.model.entity.OBMessageEntity
import com.bravitec.app.model.entity.TodoItemEntity
import com.bravitec.app.service.ai.OpenAICompatibleClient
import com.bravitec.app.service.calendar.CalendarService
import com.bravitec.app.service.finance.FinanceService
import com.bravitec.app.service.health.HealthService
import com.bravitec.app.service.report.MiBaoService
import com.bravitec.app.service.report.PdfReportGenerator
import com.bravitec.app.service.security.KeychainService
import com.bravitec.app.service.sync.SyncManager
import com.bravitec.app.testing.componentActivityRule
import com.bravitec.app.testing.withComponentActivity
import com.bravitec.stubs.AiStub
import com.bravitec.stubs.PocketBaseStub
import com.bravitec.stubs.ShadowPdfDocument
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

/** Both stand-ins, an in-memory database and the app's services wired by hand over them. */
internal class UiEnv {
    val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * The backend stub is started first because the AI stub is handed it at construction.
     */
    val pb = PocketBaseStub().apply { start() }
    val ai = AiStub(pocketBase = pb).apply { start() }
    /**
     * allowMainThreadQueries lets tests read DAOs from the test thread without switching
     * dispatchers.
     */
    val db = Room.inMemoryDatabaseBuilder(ctx, AppDatabase::class.java).allowMainThreadQueries().build()
    /**
     * commit writes synchronously, so the stub URL is stored before the services built below can
     * read it.
     */
    val prefs = ctx.getSharedPreferences("bravitec_prefs", Context.MODE_PRIVATE)!!
        .apply { edit().putString("pocketbase_url", pb.baseUrl).commit() }
    val keychain = KeychainService(ctx).apply { set("ios.aiBaseURL", ai.baseUrl) }
    val api = PocketBaseApi(OkHttpClient(), prefs)
    val client = OpenAICompatibleClient(OkHttpClient(), keychain, api)
    val sync = with(db) {
        SyncManager(
            ctx, api, prefs, keychain, messageDao(), conversationDao(), expenseDao(), bigTicketDao(), loanDao(),
            wishlistDao(), incomeDao(), moodDao(), anniversaryDao(), todoDao(), jikeTaskDao(), vaultItemDao(),
            miBaoReportDao(), noteDao(), meetingNoteDao(), reportDao(), taskChainDao()
        )
    }

    /**
     * Closes the database, then stops the stubs in reverse of their start order.
     */
    fun stop() { db.close(); ai.stop(); pb.stop() }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowPdfDocument::class])
class MiBaoScreenTest {
    val compose = componentActivityRule()
    @get:Rule val rules = withComponentActivity(compose)
    /**
     * JUnit makes a new test-class instance per test, so each test gets fresh stubs and an empty
     * database.
     */
    private val env = UiEnv()
    private val db = env.db

    @After
    fun tearDown() = env.stop()

    /**
     * Must run after seeding: the services are built over the already-filled database and the
     * content is set last.
     */
    private fun show() {
        val finance = with(db) { FinanceService(expenseDao(), bigTicketDao(), loanDao(), wishlistDao(), incomeDao(), env.api, env.client, env.sync) }
        val service = MiBaoService(
            HealthService(env.ctx), env.client, finance, CalendarService(env.ctx), db.todoDao(), db.messageDao(), db.miBaoReportDao()
        )
        val vm = MiBaoViewModel(service, PdfReportGenerator(env.ctx))
        compose.setContent { MiBaoScreen(rememberNavController(), vm) }
    }

    /**
     * Matches on substring with a 10-second limit, since report lines appear only after generation
     * finishes in the background.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun reportFromDatabaseIsShownAndSharedAsPdf() {
        runBlocking {
            db.expenseDao().upsert(DailyExpenseEntity(name = "lunch", amount = 35.0, categoryIcon = "🍜"))
            db.todoDao().upsert(TodoItemEntity(title = "call mom", isDone = true))
            db.todoDao().upsert(TodoItemEntity(title = "pay rent", priority = 4))
            db.messageDao().upsert(OBMessageEntity(content = "hello bee", isFromUser = true))
        }
        show()
        compose.onNodeWithText("Generate today's report").performClick()
        listOf("🍜 lunch ¥35.00", "⚠️ pay rent", "✅ call mom", "Conversations: 1", "You said:").forEach(::waitFor)

        compose.onNodeWithText("📄 PDF").performClick()
        // Robolectric's activity shadow records started intents. The share goes out as a chooser
        // whose real send intent sits in EXTRA_INTENT.
        val chooser = shadowOf(compose.activity)
        compose.waitUntil(10_000) { chooser.peekNextStartedActivity() != null }
        val send = chooser.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.bravitec.app.fileprovider", uri.authority)
        // single() fails if the cache directory holds no PDF or more than one.
        val pdf = env.ctx.cacheDir.listFiles()!!.single { it.name.endsWith(".pdf") }
        assertTrue(uri.path!!.endsWith(pdf.name))
        // The first four bytes must be the PDF magic header.
        assertEquals("%PDF", pdf.readBytes().copyOf(4).decodeToString())
    }

    @Test
    fun weekSummaryCoversStoredReports() {
        runBlocking {
            // One report dated a day back (86,400,000 ms) and one left at the entity's default
            // date. The summary then covers 2 days: 30 + 60 = ¥90.00 in total, and 90 / 2 = ¥45.00
            // per day.
            db.miBaoReportDao().upsert(MiBaoReportEntity(date = System.currentTimeMillis() - 86_400_000L, todayExpenseTotal = 30.0))
            db.miBaoReportDao().upsert(MiBaoReportEntity(todayExpenseTotal = 60.0))
        }
        show()
        // Scrolled into view first, since a click needs the node on screen.
        compose.onNodeWithText("周报").performScrollTo().performClick()
        waitFor("共2天")
        waitFor("总计¥90.00，日均¥45.00")
    }
}

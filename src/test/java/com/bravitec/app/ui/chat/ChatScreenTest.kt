/*
 * Drives the chat screen and its view model under Robolectric, with the view model built over the
 * app's real services, an in-memory Room database, and PocketBase and AI stub servers started
 * locally. Each test sends text, a suggestion chip or a photo, then polls the view model's visible
 * messages while idling the main looper until the reply arrives. The expected reply is "You said:
 * " followed by the prompt. Other tests check that a typed amount becomes a stored expense, that
 * large amounts queue one at a time for confirmation, and that a free plan at its monthly limit is
 * stopped by a dialog leading to settings. The stubs and the database belong to one test instance
 * and are released in tearDown.
 */
package com.bravitec.app.ui.chat

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.createGraph
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.bravitec.app.data.local.AppDatabase
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.model.entity.OBMessageEntity
import com.bravitec.app.service.ai.IntentRouter
import com.bravitec.app.service.ai.ModelConfigSync
import com.bravitec.app.service.ai.OpenAICompatibleClient
import com.bravitec.app.service.ai.agents.ChatAgent
import com.bravitec.app.service.ai.agents.ExpenseAgent
import com.bravitec.app.service.ai.agents.ImageAgent
import com.bravitec.app.service.ai.agents.PolishAgent
import com.bravitec.app.service.ai.agents.TodoAgent
import com.bravitec.app.service.billing.QuotaManager
import com.bravitec.app.service.billing.UsageTracker
import com.bravitec.app.service.calendar.CalendarService
import com.bravitec.app.service.chat.ChatSyncManager
import com.bravitec.app.service.finance.FinanceService
import com.bravitec.app.service.health.HealthService
import com.bravitec.app.service.security.KeychainService
import com.bravitec.app.service.speech.SpeechRecognizerService
import com.bravitec.app.service.sync.SyncManager
import com.bravitec.app.service.todo.TodoService
import com.bravitec.app.testing.componentActivityRule
import com.bravitec.app.testing.withComponentActivity
import com.bravitec.stubs.AiStub
import com.bravitec.stubs.PocketBaseStub
import java.util.Calendar
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatScreenTest {
    /**
     * This is not annotated itself and takes effect only through the rule built from it on the
     * next line. Tests still use it for setContent and node lookups.
     */
    val compose = componentActivityRule()
    @get:Rule val rules = withComponentActivity(compose)

    private val ctx: Context = ApplicationProvider.getApplicationContext()
    /**
     * These are the preferences handed to the chat services. chatVm stores the PocketBase URL
     * here, and the quota test seeds the month's usage here before the view model is built.
     */
    private val prefs = ctx.getSharedPreferences("bravitec_prefs", Context.MODE_PRIVATE)
    /**
     * The stub is started while the test instance is being constructed, so each test gets a fresh
     * server. The AI stub below is created over this one.
     */
    private val pb = PocketBaseStub().apply { start() }
    private val ai = AiStub(pocketBase = pb).apply { start() }
    /**
     * allowMainThreadQueries lets the await conditions and the runBlocking DAO reads query on the
     * test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(ctx, AppDatabase::class.java).allowMainThreadQueries().build()

    @After
    fun tearDown() { db.close(); ai.stop(); pb.stop() }

    /** The chat view model over real services, the AI and PocketBase stand-ins behind them. */
    private fun chatVm(): ChatViewModel = with(db) {
        // commit writes synchronously, so the URL is already stored before any service built below
        // can read it.
        prefs.edit().putString("pocketbase_url", pb.baseUrl).commit()
        // This keychain entry points the AI client at the local AI stub.
        val keychain = KeychainService(ctx).apply { set("ios.aiBaseURL", ai.baseUrl) }
        // One OkHttpClient is shared by the PocketBase API, the AI client and the image agent.
        val http = OkHttpClient()
        val api = PocketBaseApi(http, prefs)
        val client = OpenAICompatibleClient(http, keychain, api)
        val sync = SyncManager(
            ctx, api, prefs, keychain, messageDao(), conversationDao(), expenseDao(),
            bigTicketDao(), loanDao(), wishlistDao(), incomeDao(), moodDao(), anniversaryDao(), todoDao(),
            jikeTaskDao(), vaultItemDao(), miBaoReportDao(), noteDao(), meetingNoteDao(), reportDao(), taskChainDao()
        )
        val finance = FinanceService(expenseDao(), bigTicketDao(), loanDao(), wishlistDao(), incomeDao(), api, client, sync)
        val todo = TodoService(todoDao(), CalendarService(ctx), sync, api)
        val usage = UsageTracker(prefs, api, client)
        val models = ModelConfigSync(api, keychain, prefs)
        // models feeds the view model, the intent router and the image agent alike. The same
        // client backs every agent, so all AI traffic goes to the stub.
        ChatViewModel(
            ChatAgent(client, HealthService(ctx), finance, todo), PolishAgent(client), TodoAgent(client),
            ExpenseAgent(client), ChatSyncManager(messageDao(), conversationDao(), api), SpeechRecognizerService(ctx),
            todo, finance, QuotaManager(prefs, api, usage), usage, models, IntentRouter(models),
            ImageAgent(http, models, api, keychain), client
        )
    }

    /**
     * The condition is checked before any idling, so a condition that already holds returns at
     * once. Otherwise the loop runs pending main-looper tasks and sleeps 20 ms per round, for at
     * most 15 s. After that, check throws IllegalStateException naming the awaited thing.
     */
    private fun await(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun messageIsAnsweredByTheAiAndShown() {
        val vm = chatVm()
        compose.setContent { ChatScreen(rememberNavController(), vm) }
        // hasSetTextAction matches the message input, and onNode fails unless exactly one editable
        // field is on screen.
        compose.onNode(hasSetTextAction()).performTextInput("hello there")
        compose.onNodeWithText("Send").performClick()
        // The streamed words are appended one by one into the whole reply.
        await("reply") { vm.visibleMessages.value.any { it.text == "You said: hello there" } }
        // The reply bubble is checked here as well as the view model's list.
        compose.onNodeWithText("You said: hello there").assertExists()
        // The match is exact, not a substring, so this finds the user's own bubble and not the
        // reply that contains the same words.
        compose.onNodeWithText("hello there").assertExists()
    }

    @Test
    fun suggestionChipIsSentAndItsReplyShowsBelowALongChat() {
        // The 30 seeded messages alternate, with odd numbers from the user and even ones from the
        // AI. Their timestamps run from 1000 to 30000 ms, so their order is fixed and the list is
        // long enough to scroll.
        runBlocking { db.messageDao().upsertAll((1..30).map { OBMessageEntity(content = "earlier $it", isFromUser = it % 2 == 1, timestamp = it * 1000L) }) }
        val vm = chatVm()
        compose.setContent { ChatScreen(rememberNavController(), vm) }
        // Waiting for the whole history first keeps the chip tap from racing the initial load.
        await("history") { vm.visibleMessages.value.size == 30 }
        compose.onNodeWithText("What should I do today?").performClick()
        await("reply") { vm.visibleMessages.value.any { it.text == "You said: What should I do today?" } }
        // assertIsDisplayed, unlike assertExists, fails if the new reply is left below the 30
        // earlier messages instead of scrolled into view.
        compose.onNodeWithText("You said: What should I do today?").assertIsDisplayed()
    }

    @Test
    fun photoGoesInTheChatRequest() {
        val vm = chatVm()
        // This writes a 40×30 PNG into the cache directory for the provider below to share.
        val photo = java.io.File(ctx.cacheDir, "photo.png").apply {
            outputStream().use { android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        }
        // getUriForFile throws IllegalArgumentException if no provider with this authority covers
        // the cache directory.
        val uri = androidx.core.content.FileProvider.getUriForFile(ctx, "com.bravitec.app.fileprovider", photo)
        vm.updateInput("what is this")
        // This calls the view model directly, with the input set on the line above, and bypasses
        // the UI.
        vm.sendMessage(uri, ctx)
        // The expected echo names image/jpeg although the file is a PNG, so the image is converted
        // before it reaches the request. Only this prefix is matched because the text after the
        // type is not fixed here.
        await("reply") { vm.visibleMessages.value.any { it.text.startsWith("You said: what is this [image/jpeg, ") } }
    }

    @Test
    fun amountBecomesAnExpenseAndABigOneWaitsForConfirmation() {
        val vm = chatVm()
        vm.updateInput("coffee 25")
        vm.sendMessage()
        // The expense is written asynchronously, so the database is polled instead of read once.
        await("expense") { runBlocking { db.expenseDao().getAllOnce() }.isNotEmpty() }
        val expense = runBlocking { db.expenseDao().getAllOnce() }.single()
        // The test expects "coffee 25" to be split into the name "coffee" and the amount 25.0.
        assertEquals("coffee" to 25.0, expense.name to expense.amount)
        // The reply to an expense carries a line containing the ---action--- marker.
        await("action line") { vm.visibleMessages.value.any { it.text.contains("---action---") } }

        // Both amounts in this message count as big, so the first waits in pendingExpense and the
        // second is queued behind it.
        vm.updateInput("laptop 6000, phone 3000")
        vm.sendMessage()
        await("pending expense") { vm.pendingExpense.value != null }
        assertEquals(PendingExpenseInfo("laptop", 6000.0, "💰", true), vm.pendingExpense.value)
        // Nothing from the second message is stored until it is confirmed, so only the coffee row
        // exists.
        assertEquals(1, runBlocking { db.expenseDao().getAllOnce() }.size)
        // Confirming the laptop stores it as a big ticket, which the next line waits for, rather
        // than as an expense.
        vm.confirmExpense("laptop", 6000.0, "💰")
        await("big ticket") { runBlocking { db.bigTicketDao().getAll().first() }.isNotEmpty() }
        // The second big one waited its turn.
        assertEquals(PendingExpenseInfo("phone", 3000.0, "💰", true), vm.pendingExpense.value)
        // Dismissing drops the phone. With the queue then empty, pendingExpense becomes null.
        vm.dismissExpense()
        assertNull(vm.pendingExpense.value)
    }

    @Test
    fun freePlanAtItsLimitGetsTheQuotaDialogLeadingToSettings() {
        val cal = Calendar.getInstance()
        // The key is built from Calendar, so it always names the current month. Calendar.MONTH is
        // zero-based, so March gives month index 2. The seeded total of 50_000 is expected to put
        // the free plan at its limit.
        prefs.edit().putString("usage_month_key", "${cal.get(Calendar.YEAR)}-${cal.get(Calendar.MONTH)}")
            .putInt("usage_month_total", 50_000).commit()
        val vm = chatVm()
        // A graph without NavHost: the route the dialog leads to is read off the controller.
        val nav = NavHostController(ctx).apply {
            // The ComposeNavigator must be registered before composable destinations can be added
            // to the graph.
            navigatorProvider.addNavigator(ComposeNavigator())
            graph = createGraph("chat") { composable("chat") {}; composable("settings") {} }
        }
        compose.setContent { ChatScreen(nav, vm) }
        compose.onNode(hasSetTextAction()).performTextInput("hello")
        compose.onNodeWithText("Send").performClick()
        // The dialog is found by a substring of its message.
        compose.onNodeWithText("免费额度已用完", substring = true).assertExists()
        // The blocked message is not added to the chat.
        assertTrue(vm.visibleMessages.value.isEmpty())
        // Restricting the match to a node inside a dialog avoids matching any other ⚙️ on the chat
        // screen.
        compose.onNode(hasText("⚙️") and hasAnyAncestor(isDialog())).performClick()
        compose.waitForIdle()
        assertEquals("settings", nav.currentDestination?.route)
        // Leading to settings also clears the quota state.
        assertNull(vm.quotaExceeded.value)
    }
}

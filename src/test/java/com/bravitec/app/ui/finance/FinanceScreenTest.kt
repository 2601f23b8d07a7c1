/*
 * Exercises the finance screen through its add sheets, over the real FinanceService backed by an
 * in-memory database. Services wires preferences, API, AI client, sync manager and finance service
 * as the app does, and HomeScreenTest reuses it. Each add taps a tab, opens the Add sheet, types
 * the fields in order, confirms and waits for the name to appear. The tests then read the stored
 * rows through the DAOs and check that Delete and Purchased change both the screen and the
 * database.
 */
package com.bravitec.app.ui.finance

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.rememberNavController
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.bravitec.app.data.local.AppDatabase
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.service.ai.OpenAICompatibleClient
import com.bravitec.app.service.finance.FinanceService
import com.bravitec.app.service.security.KeychainService
import com.bravitec.app.service.sync.SyncManager
import com.bravitec.app.testing.componentActivityRule
import com.bravitec.app.testing.withComponentActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The real services over [db], as the app wires them; shared with the home tests. */
internal class Services(ctx: Context, db: AppDatabase) {
    val prefs: SharedPreferences = ctx.getSharedPreferences("bravitec_prefs", Context.MODE_PRIVATE)
    val api = PocketBaseApi(OkHttpClient(), prefs)
    /**
     * The AI client gets its own OkHttpClient and keychain, and no AI base URL is set here.
     */
    val ai = OpenAICompatibleClient(OkHttpClient(), KeychainService(ctx), api)
    val sync = with(db) {
        SyncManager(
            ctx, api, prefs, KeychainService(ctx), messageDao(), conversationDao(), expenseDao(),
            bigTicketDao(), loanDao(), wishlistDao(), incomeDao(), moodDao(), anniversaryDao(), todoDao(),
            jikeTaskDao(), vaultItemDao(), miBaoReportDao(), noteDao(), meetingNoteDao(), reportDao(), taskChainDao()
        )
    }
    /**
     * The finance service gets five finance DAOs together with the API, the AI client and the sync
     * manager above.
     */
    val finance = with(db) { FinanceService(expenseDao(), bigTicketDao(), loanDao(), wishlistDao(), incomeDao(), api, ai, sync) }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FinanceScreenTest {
    val compose = componentActivityRule()
    @get:Rule val rules = withComponentActivity(compose)
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val db = Room.inMemoryDatabaseBuilder(ctx, AppDatabase::class.java).allowMainThreadQueries().build()
    /**
     * A fresh view model and database are built for each test instance.
     */
    private val vm = FinanceViewModel(Services(ctx, db).finance)

    /**
     * With present = false this waits for the text to disappear. waitUntil throws if the condition
     * is not met within 5 s.
     */
    private fun waitFor(text: String, present: Boolean = true) = compose.waitUntil(5000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() == present
    }

    private fun addThroughSheet(tab: String, vararg fields: String) {
        // onFirst is used because the tab label can match more than one node.
        compose.onAllNodesWithText(tab).onFirst().performClick()
        compose.onNodeWithText("Add").performClick()
        // The i-th value goes into the i-th editable field, so the order of the arguments must
        // follow the order of the sheet's fields.
        fields.forEachIndexed { i, text -> compose.onAllNodes(hasSetTextAction())[i].performTextInput(text) }
        // The last "Add" is the sheet's confirm button, since the first one opened the sheet.
        compose.onAllNodesWithText("Add").onLast().performClick()
        // The first field is the item's name, which then shows in the list.
        waitFor(fields[0])
    }

    @Test
    fun eachSheetAddsItsItemAndDeleteRemovesIt() {
        compose.setContent { FinanceScreen(rememberNavController(), vm) }
        addThroughSheet("Expenses", "Lunch", "30")
        addThroughSheet("Big tickets", "Sofa", "900")
        // For loans the third field is the remaining payments (24) and the fourth is the monthly
        // payment (2100), as the checks below confirm.
        addThroughSheet("Loans", "Car", "50000", "24", "2100")
        // For income the third field is the payday, 10.
        addThroughSheet("Income", "Salary", "8000", "10")
        addThroughSheet("Wishlist", "Camera", "3000")
        runBlocking {
            // A delta of 0.0 demands the exact typed amounts.
            assertEquals(30.0, db.expenseDao().getAll().first().single().amount, 0.0)
            assertEquals(900.0, db.bigTicketDao().getAll().first().single().purchaseAmount, 0.0)
            db.loanDao().getAll().first().single().let { assertEquals(24, it.remainingPayments); assertEquals(2100.0, it.monthlyPayment, 0.0) }
            assertEquals(10, db.incomeDao().getAll().first().single().payday)
            assertEquals(3000.0, db.wishlistDao().getAll().first().single().price, 0.0)
        }
        // The Wishlist tab is still open with one item, so exactly one Delete node exists.
        // onNodeWithText fails if several nodes match.
        compose.onNodeWithText("Delete").performClick()
        waitFor("Camera", present = false)
        assertEquals(0, runBlocking { db.wishlistDao().getAll().first().size })
    }

    @Test
    fun wishlistItemMarkedPurchasedBecomesABigTicket() {
        compose.setContent { FinanceScreen(rememberNavController(), vm) }
        addThroughSheet("Wishlist", "Camera", "3000")
        compose.onNodeWithText("Purchased").performClick()
        // The item's label changes to "✓ Purchased" once it is marked.
        waitFor("✓ Purchased")
        compose.onAllNodesWithText("Big tickets").onFirst().performClick()
        // The purchased item then shows under Big tickets and is stored there.
        waitFor("Camera")
        assertEquals("Camera", runBlocking { db.bigTicketDao().getAll().first().single().name })
    }
}

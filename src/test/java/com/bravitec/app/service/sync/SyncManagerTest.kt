/*
 * Checks SyncManager against a PocketBase stub and an in-memory Room database. It covers pushing
 * local rows, pulling remote rows and edits from another device, overlapping runs, a failing
 * table, resetting, the logged-out case and SyncWorker. The stub is started in setUp and its URL
 * is written to prefs there, after api was already built. login registers a user so that sync has
 * a session. Rows from other devices are simulated by writing to the stub with deviceId
 * "other-device".
 */
package com.bravitec.app.service.sync

import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.testing.TestListenableWorkerBuilder
import com.bravitec.app.data.local.AppDatabase
import com.bravitec.app.data.local.dao.WishlistDao
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.model.entity.DailyExpenseEntity
import com.bravitec.app.model.entity.NoteEntity
import com.bravitec.app.model.entity.OBConversationEntity
import com.bravitec.app.model.entity.OBMessageEntity
import com.bravitec.app.model.entity.WishlistItemEntity
import com.bravitec.app.service.ai.ModelConfigSync
import com.bravitec.app.service.security.KeychainService
import com.bravitec.app.worker.SyncWorker
import com.bravitec.stubs.PocketBaseStub
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SyncManagerTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val prefs = ctx.getSharedPreferences("bravitec_prefs", Context.MODE_PRIVATE)
    private val stub = PocketBaseStub()
    private val db = Room.inMemoryDatabaseBuilder(ctx, AppDatabase::class.java).build()
    /**
     * Built before setUp writes pocketbase_url, so the tests rely on the API reading that pref
     * when it makes a call.
     */
    private val api = PocketBaseApi(OkHttpClient(), prefs)
    private val sync = with(db) {
        SyncManager(
            ctx, api, prefs, KeychainService(ctx), messageDao(), conversationDao(), expenseDao(),
            bigTicketDao(), loanDao(), wishlistDao(), incomeDao(), moodDao(), anniversaryDao(), todoDao(),
            jikeTaskDao(), vaultItemDao(), miBaoReportDao(), noteDao(), meetingNoteDao(), reportDao(), taskChainDao()
        )
    }

    @Before
    fun setUp() {
        stub.start()
        prefs.edit().putString("pocketbase_url", stub.baseUrl).commit()
    }

    @After
    fun tearDown() {
        db.close()
        stub.stop()
    }

    /**
     * Registering is also how the tests log in; every sync test except the logged-out one calls it
     * first.
     */
    private fun login() = runBlocking { api.register("me@example.com", "password1") }

    @Test
    fun localRowIsPushedAndMarkedSynced() = runBlocking {
        login()
        db.expenseDao().upsert(DailyExpenseEntity(id = "e1", name = "Lunch", amount = 12.5, date = 1000L))
        sync.syncAll()
        val remote = api.list("daily_expenses").single()
        assertEquals("e1", remote["localId"]!!.jsonPrimitive.content)
        // content reads the same for a JSON number or string, so this checks the value 1000, not
        // its JSON type.
        assertEquals("1000", remote["date"]!!.jsonPrimitive.content)
        val local = db.expenseDao().getById("e1")!!
        assertTrue(local.isSynced)
        // After a push, the local row holds the server id as remoteId.
        assertEquals(remote["id"]!!.jsonPrimitive.content, local.remoteId)
    }

    @Test
    fun remoteRowIsPulledIntoEmptyDatabase() = runBlocking {
        login()
        stub.put("todo_items", buildJsonObject {
            put("localId", "t1"); put("deviceId", "other-device"); put("title", "Buy milk")
            put("isDone", false); put("dueDate", 0L); put("createdAt", 5L); put("priority", 1)
        })
        stub.put("user_status", buildJsonObject {
            // The status record carries this user's id and another device's id.
            put("userId", api.getUserId()); put("deviceId", "other-device"); put("lastScene", "work")
            put("pendingTodos", "Buy milk"); put("overdueCount", 2); put("lastActive", 7L)
        })
        sync.syncAll()
        val todo = db.todoDao().getById("t1")!!
        assertEquals("Buy milk", todo.title)
        // A remote dueDate of 0 is expected to come back as no due date.
        assertNull(todo.dueDate)
        assertTrue(todo.isSynced)
        // Pulling a collection records a last-sync value under last_sync_<collection>.
        assertTrue(prefs.getString("last_sync_todo_items", "")!!.isNotEmpty())
        // The other device's status lands in the app prefs that InsightEngine reads.
        assertEquals("work", prefs.getString("other_device_scene", null))
        assertEquals(2, prefs.getInt("other_device_overdue", 0))
    }

    /** Another device of the same user rewrites the server copy of this device's only row. */
    private suspend fun editOnOtherDevice(collection: String, vararg fields: Pair<String, String>) {
        // single() requires this device's only row. The added map's keys override the existing
        // fields, and every value is sent as a JSON string, so amount arrives as "25".
        stub.put(collection, JsonObject(api.list(collection).single() + mapOf("deviceId" to "other-device", *fields).mapValues { JsonPrimitive(it.value) }))
    }

    @Test
    fun editsFromAnotherDeviceArrive() = runBlocking {
        login()
        db.expenseDao().upsert(DailyExpenseEntity(id = "e1", name = "croissant", amount = 23.4))
        db.messageDao().upsert(OBMessageEntity(id = "m1", content = "coffee 11"))
        db.conversationDao().upsert(OBConversationEntity(id = "c1", title = "Chat"))
        sync.syncAll()
        editOnOtherDevice("daily_expenses", "name" to "bakery croissant", "amount" to "25")
        editOnOtherDevice("messages", "content" to "coffee 12")
        editOnOtherDevice("conversations", "title" to "Breakfast")
        // Two full passes; after them the local rows must hold the other device's values.
        repeat(2) { sync.syncAll() }
        // The string "25" must be read into the Double 25.0.
        assertEquals(listOf("bakery croissant" to 25.0), db.expenseDao().getAllOnce().map { it.name to it.amount })
        assertEquals(listOf("coffee 12"), db.messageDao().getRecentOnce().map { it.content })
        assertEquals(listOf("Breakfast"), db.conversationDao().getAll().first().map { it.title })
    }

    @Test
    fun overlappingSyncsUploadEachRowOnce() = runBlocking {
        login()
        // Each upsert is followed by a syncAll on the IO dispatcher. Later inserts therefore
        // overlap earlier syncs, and up to three syncs run at once.
        val jobs = (1..3).map { i ->
            db.expenseDao().upsert(DailyExpenseEntity(id = "e$i", name = "Item $i"))
            launch(Dispatchers.IO) { sync.syncAll() }
        }
        jobs.forEach { it.join() }
        // Sorted because upload order between the overlapping syncs is not fixed; each localId
        // must appear exactly once.
        assertEquals(listOf("e1", "e2", "e3"), api.list("daily_expenses").map { it["localId"]!!.jsonPrimitive.content }.sorted())
        assertTrue(db.expenseDao().getAllOnce().all { it.isSynced })
    }

    @Test
    fun oneFailingCollectionStopsNoOther() = runBlocking {
        login()
        // The wishlist table fails to read; every other collection still syncs.
        val failing = object : WishlistDao by db.wishlistDao() {
            override suspend fun getUnsynced(): List<WishlistItemEntity> = throw IllegalStateException("disk error")
        }
        val sync = with(db) {
            SyncManager(
                ctx, api, prefs, KeychainService(ctx), messageDao(), conversationDao(), expenseDao(),
                bigTicketDao(), loanDao(), failing, incomeDao(), moodDao(), anniversaryDao(), todoDao(),
                jikeTaskDao(), vaultItemDao(), miBaoReportDao(), noteDao(), meetingNoteDao(), reportDao(), taskChainDao()
            )
        }
        db.expenseDao().upsert(DailyExpenseEntity(id = "e1", name = "Lunch"))
        db.noteDao().upsert(NoteEntity(id = "n1", title = "Plan"))
        sync.syncAll()
        // Expenses and notes still sync even though the wishlist read threw.
        assertTrue(db.expenseDao().getById("e1")!!.isSynced)
        assertEquals("n1", api.list("notes").single()["localId"]!!.jsonPrimitive.content)
    }

    @Test
    fun resetAndResyncPushesEverythingAgain() = runBlocking {
        login()
        // Already marked synced, so a normal sync has nothing to push for it.
        db.noteDao().upsert(NoteEntity(id = "n1", title = "Plan", isSynced = true))
        sync.syncAll()
        assertTrue(api.list("notes").isEmpty())
        // resetAndResync must clear the synced flag and push the note again.
        sync.resetAndResync()
        assertEquals("n1", api.list("notes").single()["localId"]!!.jsonPrimitive.content)
        assertTrue(db.noteDao().getById("n1")!!.isSynced)
    }

    @Test
    fun syncIsSkippedWhenLoggedOut() = runBlocking {
        db.expenseDao().upsert(DailyExpenseEntity(id = "e1", name = "Lunch"))
        // Without a session the row stays unsynced.
        sync.syncAll()
        assertFalse(db.expenseDao().getById("e1")!!.isSynced)
        login()
        // Logging in only afterwards lets the test list the collection and see that nothing was
        // sent before.
        assertTrue(api.list("daily_expenses").isEmpty())
    }

    @Test
    fun syncWorkerSyncsAndSucceeds() = runBlocking {
        login()
        db.expenseDao().upsert(DailyExpenseEntity(id = "e1", name = "Lunch"))
        // A factory that builds SyncWorker from this test's SyncManager and a ModelConfigSync, so
        // the worker syncs the same database and API.
        val worker = TestListenableWorkerBuilder<SyncWorker>(ctx).setWorkerFactory(object : WorkerFactory() {
            override fun createWorker(c: Context, name: String, p: WorkerParameters): ListenableWorker =
                SyncWorker(c, p, sync, ModelConfigSync(api, KeychainService(ctx), prefs))
        }).build()
        // doWork must report success and, as the next check shows, have pushed the row.
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        assertTrue(db.expenseDao().getById("e1")!!.isSynced)
    }
}

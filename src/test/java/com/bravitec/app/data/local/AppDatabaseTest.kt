/*
 * Exercises the Room database in memory under Robolectric. It covers sync flags and remote ids,
 * list ordering, inclusive date ranges, upsert replacement and the schema migration from version 4
 * to 5. Each test gets a fresh database in setUp that is closed in tearDown, so no rows carry over
 * between tests. Ordering checks use the ids helper, which joins ids into one string from the
 * first list a Flow emits, so an expected "ab" checks both order and count.
 */
package com.bravitec.app.data.local

import android.content.Context
import androidx.room.Room
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.test.core.app.ApplicationProvider
import com.bravitec.app.model.entity.*
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Uses the plain Application class, so none of the app's own application setup runs before these
 * tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppDatabaseTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var db: AppDatabase

    @Before
    fun setUp() {
        // Main-thread queries are allowed because runBlocking calls the DAOs on the test thread.
        // The in-memory database is discarded on close.
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
    }

    @After
    fun tearDown() = db.close()

    /**
     * Takes only the first emitted list and joins the ids with no separator: ids b then a give
     * "ba".
     */
    private suspend fun <T> ids(flow: Flow<List<T>>, id: (T) -> String) = flow.first().joinToString("") { id(it) }

    @Test
    fun unsyncedRowsAreMarkedSynced() = runBlocking {
        val notes = db.noteDao()
        // Relies on the entity's default isSynced, which this test expects to be unsynced, because
        // a is the only row getUnsynced returns.
        notes.upsert(NoteEntity(id = "a"))
        notes.upsert(NoteEntity(id = "b", isSynced = true, remoteId = "rb"))
        assertEquals(listOf("a"), notes.getUnsynced().map { it.id })
        // markSynced must both clear the unsynced flag and store the remote id, as the next two
        // asserts check.
        notes.markSynced("a", "ra")
        assertTrue(notes.getUnsynced().isEmpty())
        assertEquals("ra", notes.getByIdSync("a")?.remoteId)
        // Every note is flagged again, and note b keeps its remote id rb.
        notes.markAllUnsynced()
        assertEquals(2, notes.getUnsynced().size)
        assertEquals("rb", notes.getById("b")?.remoteId)

        val meetings = db.meetingNoteDao()
        meetings.upsert(MeetingNoteEntity(id = "m"))
        meetings.markSynced("m", "rm")
        assertTrue(meetings.getUnsynced().isEmpty())
        // For meetings the flag is checked directly through getByIdSync rather than by remote id.
        assertEquals(true, meetings.getByIdSync("m")?.isSynced)

        // The committed MiBaoReportDao_Impl also clears remoteId.
        val reports = db.miBaoReportDao()
        reports.upsert(MiBaoReportEntity(id = "r", isSynced = true, remoteId = "rr"))
        assertTrue(reports.getUnsynced().isEmpty())
        reports.markAllUnsynced()
        // single() also requires that exactly one unsynced report exists after the reset.
        assertNull(reports.getUnsynced().single().remoteId)

        // Each of these three DAOs gets one synced row. After markAllUnsynced, each getUnsynced
        // must return exactly that row.
        db.todoDao().upsert(TodoItemEntity(id = "t", isSynced = true))
        db.vaultItemDao().upsert(VaultItemEntity(id = "v", isSynced = true))
        db.wishlistDao().upsert(WishlistItemEntity(id = "w", isSynced = true))
        assertTrue(db.todoDao().getUnsynced().isEmpty())
        db.todoDao().markAllUnsynced()
        db.vaultItemDao().markAllUnsynced()
        db.wishlistDao().markAllUnsynced()
        assertEquals("t", db.todoDao().getUnsynced().single().id)
        assertEquals("v", db.vaultItemDao().getUnsynced().single().id)
        assertEquals("w", db.wishlistDao().getUnsynced().single().id)
    }

    /** Rows go in against the expected order, so insertion order cannot pass for it. */
    @Test
    fun listsAreOrdered() = runBlocking {
        // Anniversaries and conversations are expected in ascending order: a, with value 1, comes
        // before b, with value 2.
        db.anniversaryDao().run { upsert(AnniversaryEntity(id = "b", date = 2)); upsert(AnniversaryEntity(id = "a", date = 1)) }
        assertEquals("ab", ids(db.anniversaryDao().getAll()) { it.id })
        db.conversationDao().run { upsert(OBConversationEntity(id = "b", updatedAt = 2)); upsert(OBConversationEntity(id = "a", updatedAt = 1)) }
        assertEquals("ab", ids(db.conversationDao().getAll()) { it.id })
        // From here through reports the expected order is descending: a holds the larger payday,
        // time, date or createdAt, for example payday 9 ahead of payday 1.
        db.incomeDao().run { upsert(IncomeRecordEntity(id = "b", payday = 1)); upsert(IncomeRecordEntity(id = "a", payday = 9)) }
        assertEquals("ab", ids(db.incomeDao().getAll()) { it.id })
        db.jikeTaskDao().run { upsert(JikeTaskEntity(id = "b", time = 1)); upsert(JikeTaskEntity(id = "a", time = 2)) }
        assertEquals("ab", ids(db.jikeTaskDao().getAll()) { it.id })
        db.loanDao().run { upsert(LoanRecordEntity(id = "b", nextPaymentDate = 1)); upsert(LoanRecordEntity(id = "a", nextPaymentDate = 2)) }
        assertEquals("ab", ids(db.loanDao().getAll()) { it.id })
        db.moodDao().run { upsert(MoodEntryEntity(id = "b", date = 1)); upsert(MoodEntryEntity(id = "a", date = 2)) }
        assertEquals("ab", ids(db.moodDao().getAll()) { it.id })
        db.noteDao().run { upsert(NoteEntity(id = "b", createdAt = 1)); upsert(NoteEntity(id = "a", createdAt = 2)) }
        assertEquals("ab", ids(db.noteDao().getAll()) { it.id })
        db.vaultItemDao().run { upsert(VaultItemEntity(id = "b", updatedAt = 1)); upsert(VaultItemEntity(id = "a", updatedAt = 2)) }
        assertEquals("ab", ids(db.vaultItemDao().getAll()) { it.id })
        db.wishlistDao().run { upsert(WishlistItemEntity(id = "b", addedDate = 1)); upsert(WishlistItemEntity(id = "a", addedDate = 2)) }
        assertEquals("ab", ids(db.wishlistDao().getAll()) { it.id })
        db.bigTicketDao().run { upsert(BigTicketItemEntity(id = "b", purchaseDate = 1)); upsert(BigTicketItemEntity(id = "a", purchaseDate = 2)) }
        assertEquals("ab", ids(db.bigTicketDao().getAll()) { it.id })
        db.meetingNoteDao().run { upsert(MeetingNoteEntity(id = "b", createdAt = 1)); upsert(MeetingNoteEntity(id = "a", createdAt = 2)) }
        assertEquals("ab", ids(db.meetingNoteDao().getAll()) { it.id })
        db.reportDao().run { upsert(OBReportEntity(id = "b", createdAt = 1, linkedMessageID = "x")); upsert(OBReportEntity(id = "a", createdAt = 2)) }
        assertEquals("ab", ids(db.reportDao().getAll()) { it.id })
        // getByMessageId matches on linkedMessageID. Report a was created without one and is not
        // the one returned.
        assertEquals("b", db.reportDao().getByMessageId("x")?.id)

        // Todos: oldest created first; getActive drops a past due date and keeps no due date.
        db.todoDao().run {
            upsert(TodoItemEntity(id = "c", createdAt = 3, dueDate = 1))
            upsert(TodoItemEntity(id = "b", createdAt = 2, dueDate = Long.MAX_VALUE))
            upsert(TodoItemEntity(id = "a", createdAt = 1))
        }
        assertEquals("abc", ids(db.todoDao().getAll()) { it.id })
        // c is left out only because its due date 1 has passed. b's Long.MAX_VALUE keeps it in the
        // future whatever the clock reads.
        assertEquals("ab", ids(db.todoDao().getActive()) { it.id })

        // The chain whose statusRaw is done is excluded, and p relies on the default status to
        // count as active.
        db.taskChainDao().run { upsert(OBTaskChainEntity(id = "d", statusRaw = "done")); upsert(OBTaskChainEntity(id = "p")) }
        assertEquals("p", ids(db.taskChainDao().getActive()) { it.id })

        db.messageDao().run {
            upsert(OBMessageEntity(id = "b", timestamp = 2, conversationID = "c"))
            upsert(OBMessageEntity(id = "a", timestamp = 1, conversationID = "c"))
            upsert(OBMessageEntity(id = "z", timestamp = 3, conversationID = "other"))
        }
        // Returns only conversation c, with the older timestamp first; z belongs to another
        // conversation.
        assertEquals("ab", ids(db.messageDao().getByConversation("c")) { it.id })
        // archiveBefore(3) followed by deleteArchived removes a and b (timestamps 1 and 2) across
        // conversations. z, at exactly 3, survives, so the bound itself is not archived.
        db.messageDao().archiveBefore(3)
        db.messageDao().deleteArchived()
        assertEquals("z", db.messageDao().getRecentOnce().single().id)
    }

    @Test
    fun dateRangesIncludeBothBounds() = runBlocking {
        // 100 and 200 sit exactly on the bounds and 201 just past the upper bound.
        listOf(100L, 150L, 200L, 201L).forEach {
            db.expenseDao().upsert(DailyExpenseEntity(id = "e$it", date = it))
            db.miBaoReportDao().upsert(MiBaoReportEntity(id = "m$it", date = it))
        }
        // Expenses come back newest first through a Flow, while MiBao reports come back oldest
        // first as a plain list.
        assertEquals(listOf(200L, 150L, 100L), db.expenseDao().getByDateRange(100, 200).first().map { it.date })
        assertEquals(listOf(100L, 150L, 200L), db.miBaoReportDao().getByDateRange(100, 200).map { it.date })
    }

    @Test
    fun upsertReplacesAndRemoteIdFinds() = runBlocking {
        // The second upsert omits healthSteps, so it must replace the whole row: healthSteps
        // becomes null rather than keeping 10.
        db.miBaoReportDao().upsert(MiBaoReportEntity(id = "r", conversationCount = 1, healthSteps = 10))
        db.miBaoReportDao().upsert(MiBaoReportEntity(id = "r", conversationCount = 2))
        val report = db.miBaoReportDao().getLatest().first()
        assertEquals(2, report?.conversationCount)
        assertNull(report?.healthSteps)
        // A single row under id r shows the upsert replaced the row instead of adding one.
        assertEquals(1, db.miBaoReportDao().getAll().first().size)
        db.expenseDao().upsert(DailyExpenseEntity(id = "e", amount = 1.0))
        db.expenseDao().upsert(DailyExpenseEntity(id = "e", amount = 2.0))
        assertEquals(listOf(2.0), db.expenseDao().getAllOnce().map { it.amount })

        // Remote-id lookup is per table: rb exists only among big tickets, so the loan DAO returns
        // null for it.
        db.bigTicketDao().upsert(BigTicketItemEntity(id = "b", remoteId = "rb"))
        db.loanDao().upsert(LoanRecordEntity(id = "l", remoteId = "rl"))
        db.wishlistDao().upsert(WishlistItemEntity(id = "w", remoteId = "rw"))
        assertEquals("b", db.bigTicketDao().getByRemoteId("rb")?.id)
        assertEquals("l", db.loanDao().getByRemoteId("rl")?.id)
        assertEquals("w", db.wishlistDao().getByRemoteId("rw")?.id)
        assertNull(db.loanDao().getByRemoteId("rb"))
    }

    @Test
    fun migration4To5AddsMeetingNoteColumns() {
        // Builds an unnamed, in-memory SQLite database at version 4 without Room. It contains only
        // the meeting_notes table and one row, so the migration runs against the old schema.
        val config = SupportSQLiteOpenHelper.Configuration.builder(context)
            .name(null)
            .callback(object : SupportSQLiteOpenHelper.Callback(4) {
                override fun onCreate(db: SupportSQLiteDatabase) {
                    db.execSQL("CREATE TABLE meeting_notes (id TEXT NOT NULL PRIMARY KEY, title TEXT NOT NULL, attendees TEXT NOT NULL, content TEXT NOT NULL, summary TEXT, createdAt INTEGER NOT NULL, updatedAt INTEGER NOT NULL, isSynced INTEGER NOT NULL, remoteId TEXT)")
                    db.execSQL("INSERT INTO meeting_notes VALUES ('n', 't', '', '', NULL, 1, 1, 0, NULL)")
                }

                // Left empty because the helper is opened only at version 4; the migration is
                // applied by hand below.
                override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            })
            .build()
        val helper = FrameworkSQLiteOpenHelperFactory().create(config)
        val sqlDb = helper.writableDatabase
        MIGRATION_4_5.migrate(sqlDb)
        val columns = mutableMapOf<String, Int>()
        sqlDb.query("PRAGMA table_info(meeting_notes)").use { c ->
            while (c.moveToNext()) columns[c.getString(c.getColumnIndexOrThrow("name"))] = c.getInt(c.getColumnIndexOrThrow("notnull"))
        }
        // The three added columns must be NOT NULL and audioPath nullable. Other columns are
        // filtered out, so only the migration's columns are compared.
        assertEquals(mapOf("duration" to 1, "rawTranscript" to 1, "actionItems" to 1, "audioPath" to 0),
            columns.filterKeys { it in setOf("duration", "rawTranscript", "actionItems", "audioPath") })
        // The row from before the migration must get the defaults: 0 for duration, empty strings
        // for rawTranscript and actionItems, and NULL for audioPath.
        sqlDb.query("SELECT duration, rawTranscript, actionItems, audioPath FROM meeting_notes").use { c ->
            assertTrue(c.moveToFirst())
            assertEquals(0L, c.getLong(0))
            assertEquals("", c.getString(1))
            assertEquals("", c.getString(2))
            assertTrue(c.isNull(3))
        }
        helper.close()
    }
}

package com.bravitec.app.service.sync

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import android.util.Log
import com.bravitec.app.data.local.dao.AnniversaryDao
import com.bravitec.app.data.local.dao.BigTicketDao
import com.bravitec.app.data.local.dao.ConversationDao
import com.bravitec.app.data.local.dao.ExpenseDao
import com.bravitec.app.data.local.dao.IncomeDao
import com.bravitec.app.data.local.dao.JikeTaskDao
import com.bravitec.app.data.local.dao.LoanDao
import com.bravitec.app.data.local.dao.MeetingNoteDao
import com.bravitec.app.data.local.dao.MessageDao
import com.bravitec.app.data.local.dao.MiBaoReportDao
import com.bravitec.app.data.local.dao.MoodDao
import com.bravitec.app.data.local.dao.NoteDao
import com.bravitec.app.data.local.dao.ReportDao
import com.bravitec.app.data.local.dao.TaskChainDao
import com.bravitec.app.data.local.dao.TodoDao
import com.bravitec.app.data.local.dao.VaultItemDao
import com.bravitec.app.data.local.dao.WishlistDao
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.service.security.KeychainService
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

@Singleton
class SyncManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: PocketBaseApi,
    private val prefs: SharedPreferences,
    private val keychainService: KeychainService,
    internal val messageDao: MessageDao,
    internal val conversationDao: ConversationDao,
    internal val expenseDao: ExpenseDao,
    internal val bigTicketDao: BigTicketDao,
    internal val loanDao: LoanDao,
    internal val wishlistDao: WishlistDao,
    internal val incomeDao: IncomeDao,
    internal val moodDao: MoodDao,
    internal val anniversaryDao: AnniversaryDao,
    internal val todoDao: TodoDao,
    internal val jikeTaskDao: JikeTaskDao,
    internal val vaultItemDao: VaultItemDao,
    internal val miBaoReportDao: MiBaoReportDao,
    internal val noteDao: NoteDao,
    internal val meetingNoteDao: MeetingNoteDao,
    private val reportDao: ReportDao,
    private val taskChainDao: TaskChainDao
) {
    /**
     * Resolved on first use rather than at construction. ANDROID_ID can come back null, in which
     * case "unknown" is used.
     */
    private val deviceId: String by lazy {
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
    }

    /**
     * One preference key per collection, e.g. "expenses" maps to "last_sync_expenses".
     */
    private fun lastSyncKey(collection: String) = "last_sync_$collection"

    /**
     * Returns an empty string when the collection has never been synced.
     */
    private fun getLastSync(collection: String): String {
        return prefs.getString(lastSyncKey(collection), "") ?: ""
    }

    /**
     * apply() writes to disk asynchronously, so the value is visible in memory at once but may not
     * be persisted yet.
     */
    private fun setLastSync(collection: String, time: String) {
        prefs.edit().putString(lastSyncKey(collection), time).apply()
    }

    /**
     * Full sync: logs how many records are still unsynced, then runs the sync body.
     * Does nothing when not logged in.
     */
    suspend fun syncAll() {
        // Returns before any DAO is queried, so nothing is counted or synced while logged out.
        if (!api.isLoggedIn) {
            Log.w("SyncManager", "syncAll skipped: not logged in")
            return
        }
        Log.i("SyncManager", "syncAll started, userId=${api.userId}")

        // Quick sanity check: how many unsynced records
        val msgs = messageDao.getUnsynced().size
        // These counts are read before syncing starts and are used only for the log line.
        val convs = conversationDao.getUnsynced().size
        val expenses = expenseDao.getUnsynced().size
        val todos = todoDao.getUnsynced().size
        val moods = moodDao.getUnsynced().size
        val notes = noteDao.getUnsynced().size
        Log.d("SyncManager", "unsynced counts: msgs=$msgs, convs=$convs, expenses=$expenses, todos=$todos, moods=$moods, notes=$notes")

        // coroutineScope returns only after every launched sync finishes, so the completion log
        // below follows all of them. If one child throws, its siblings are cancelled and the
        // exception propagates out of syncAll.
        coroutineScope {
            // Data collections sync concurrently, each in its own launch
            launch { syncConversationsAndMessages() }
            launch { syncFinance() }
            launch { syncFamily() }
            launch { syncJike() }
            launch { syncVault() }
            launch { syncDiaryAndMood() }
            launch { syncSchedule() }
            launch { syncKnowledge() }
            launch { syncPrivateVault() }
            launch { syncReports() }
        }
        Log.i("SyncManager", "syncAll completed")
    }
}

package com.bravitec.app.service.sync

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
import com.bravitec.app.data.local.dao.TodoDao
import com.bravitec.app.data.local.dao.VaultItemDao
import com.bravitec.app.data.local.dao.WishlistDao
import com.bravitec.app.data.remote.PocketBaseApi
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SyncManager @Inject constructor(
    private val api: PocketBaseApi,
    private val messageDao: MessageDao,
    private val conversationDao: ConversationDao,
    private val expenseDao: ExpenseDao,
    private val bigTicketDao: BigTicketDao,
    private val loanDao: LoanDao,
    private val wishlistDao: WishlistDao,
    private val incomeDao: IncomeDao,
    private val moodDao: MoodDao,
    private val anniversaryDao: AnniversaryDao,
    private val todoDao: TodoDao,
    private val jikeTaskDao: JikeTaskDao,
    private val vaultItemDao: VaultItemDao,
    private val miBaoReportDao: MiBaoReportDao,
    private val noteDao: NoteDao,
    private val meetingNoteDao: MeetingNoteDao,
) {
    companion object {
        private const val TAG = "SyncManager"
    }

    /**
     * 重置所有记录为未同步状态，然后触发全量同步。
     */
    suspend fun resetAndResync() {
        Log.i(TAG, "resetAndResync: marking all as unsynced")
        // All tables are flagged before syncAll runs. If one of these calls throws, the later
        // tables keep their flags and syncAll is skipped.
        messageDao.markAllUnsynced()
        conversationDao.markAllUnsynced()
        expenseDao.markAllUnsynced()
        bigTicketDao.markAllUnsynced()
        loanDao.markAllUnsynced()
        wishlistDao.markAllUnsynced()
        incomeDao.markAllUnsynced()
        moodDao.markAllUnsynced()
        anniversaryDao.markAllUnsynced()
        todoDao.markAllUnsynced()
        jikeTaskDao.markAllUnsynced()
        vaultItemDao.markAllUnsynced()
        miBaoReportDao.markAllUnsynced()
        noteDao.markAllUnsynced()
        meetingNoteDao.markAllUnsynced()
        syncAll()
    }

    /**
     * 上传单条记录并返回远程记录 ID。优先使用本地已有的 remoteId，否则按 localId 在远程查询；
     * 查不到则创建，查到则更新。失败时返回 null。
     */
    private suspend fun uploadRecord(
        collection: String,
        localId: String,
        remoteId: String?,
        data: JsonObject,
    ): String? {
        return try {
            val actualRemoteId = when {
                // A blank remoteId counts as absent, so the record falls through to the localId
                // lookup.
                !remoteId.isNullOrBlank() -> remoteId
                else -> {
                    // 按 localId 查远程是否已存在；查询失败时按新记录创建
                    try {
                        // Looking up by localId means a record already on the server gets updated
                        // rather than created again when its remoteId was never stored locally.
                        // Only the first match is used.
                        val existing = api.list(
                            collection = collection,
                            filter = "localId='$localId'",
                            perPage = 1,
                        )
                        if (existing.isNotEmpty()) {
                            existing.first()["id"]?.jsonPrimitive?.content
                        } else null
                    } catch (e: Exception) {
                        null
                    }
                }
            }
            // Both a missing and a blank id lead to create.
            if (actualRemoteId.isNullOrBlank()) {
                // The returned id is null if the response has no "id" field, which callers cannot
                // tell apart from a failure.
                api.create(collection, data)["id"]?.jsonPrimitive?.content
            } else {
                api.update(collection, actualRemoteId, data)["id"]?.jsonPrimitive?.content
            }
        } catch (e: Exception) {
            // Any exception from lookup, create or update ends here, so null is the only failure
            // signal.
            Log.e(TAG, "sync $collection failed for localId=$localId: ${e.message}")
            null
        }
    }

}

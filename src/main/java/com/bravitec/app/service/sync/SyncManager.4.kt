package com.bravitec.app.service.sync

import android.util.Log
import com.bravitec.app.data.local.dao.ConversationDao
import com.bravitec.app.data.local.dao.ExpenseDao
import com.bravitec.app.data.local.dao.MessageDao
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.model.entity.DailyExpenseEntity
import com.bravitec.app.model.entity.OBConversationEntity
import com.bravitec.app.model.entity.OBMessageEntity
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Keeps local messages, conversations and daily expenses in step with remote collections. Each
 * kind is pushed first and then pulled.
 */
@Singleton
class SyncManager @Inject constructor(
    private val api: PocketBaseApi,
    private val messageDao: MessageDao,
    private val conversationDao: ConversationDao,
    private val expenseDao: ExpenseDao
) {
    // Pushes unsynced local messages, then pulls remote messages back.
    private suspend fun syncMessages() {
        val unsynced = messageDao.getUnsynced()
        Log.d("SyncManager", "syncMessages: ${unsynced.size} unsynced")
        for (msg in unsynced) {
            val data = buildJsonObject {
                put("localId", msg.id)
                put("deviceId", getDeviceId())
                put("userId", api.getUserId())
                put("content", msg.content)
                put("timestamp", msg.timestamp)
                put("isFromUser", msg.isFromUser)
                put("sourceRaw", msg.sourceRaw)
                put("isHidden", msg.isHidden)
                put("sequence", msg.sequence)
                // A null conversationID, fileName or fileMimeType goes up as an empty string.
                // After a pull it comes back as "" and not null.
                put("conversationID", msg.conversationID ?: "")
                put("isArchived", msg.isArchived)
                put("fileName", msg.fileName ?: "")
                put("fileMimeType", msg.fileMimeType ?: "")
                put("fileSize", msg.fileSize)
            }
            val remoteId = uploadRecord("messages", msg.id, msg.remoteId, data)
            // A null remoteId leaves the row unsynced, so it is sent again on the next run.
            if (remoteId != null) {
                // The stored remoteId is handed to uploadRecord on later uploads of this row.
                messageDao.upsert(msg.copy(isSynced = true, remoteId = remoteId))
            }
        }
        // Only records with no local row under their id are inserted. Existing rows are never
        // overwritten here. Pulled rows are marked synced so the next push does not send them
        // back.
        pullRemote("messages") { record ->
            val localId = record["id"]?.jsonPrimitive?.content ?: return@pullRemote
            // The remote record's id doubles as the local id here. Records without an id are
            // skipped.
            val localRecord = messageDao.getByID(localId)
            if (localRecord == null) {
                // Missing fields fall back to defaults: isFromUser becomes true, sequence and
                // fileSize become 0, and file fields become null. The timestamp comes from the
                // server's "created" field and falls back to now if that is absent or unparseable.
                messageDao.upsert(OBMessageEntity(
                    id = localId,
                    content = record["content"]?.jsonPrimitive?.content ?: "",
                    timestamp = parseIso8601(record["created"]?.jsonPrimitive?.content) ?: System.currentTimeMillis(),
                    isFromUser = record["isFromUser"]?.jsonPrimitive?.boolean ?: true,
                    sourceRaw = record["sourceRaw"]?.jsonPrimitive?.content ?: "",
                    isHidden = record["isHidden"]?.jsonPrimitive?.boolean ?: false,
                    sequence = record["sequence"]?.jsonPrimitive?.intOrNull ?: 0,
                    conversationID = record["conversationID"]?.jsonPrimitive?.content,
                    isArchived = record["isArchived"]?.jsonPrimitive?.boolean ?: false,
                    fileName = record["fileName"]?.jsonPrimitive?.content,
                    fileMimeType = record["fileMimeType"]?.jsonPrimitive?.content,
                    fileSize = record["fileSize"]?.jsonPrimitive?.int ?: 0,
                    remoteId = record["id"]?.jsonPrimitive?.content,
                    isSynced = true
                ))
            }
        }
    }

    /**
     * Same push-then-pull cycle as messages, against the "conversations" collection.
     */
    private suspend fun syncConversations() {
        val unsynced = conversationDao.getUnsynced()
        for (conv in unsynced) {
            val data = buildJsonObject {
                put("localId", conv.id)
                put("deviceId", getDeviceId())
                put("userId", api.getUserId())
                put("title", conv.title)
                put("agentType", conv.agentType)
                put("updatedAt", conv.updatedAt)
            }
            val remoteId = uploadRecord("conversations", conv.id, conv.remoteId, data)
            if (remoteId != null) {
                conversationDao.upsert(conv.copy(isSynced = true, remoteId = remoteId))
            }
        }
        pullRemote("conversations") { record ->
            val localId = record["id"]?.jsonPrimitive?.content ?: return@pullRemote
            val localConv = conversationDao.getById(localId)
            if (localConv == null) {
                conversationDao.upsert(OBConversationEntity(
                    id = localId,
                    title = record["title"]?.jsonPrimitive?.content ?: "",
                    agentType = record["agentType"]?.jsonPrimitive?.int ?: 0,
                    updatedAt = parseIso8601(record["updatedAt"]?.jsonPrimitive?.content) ?: System.currentTimeMillis(),
                    remoteId = record["id"]?.jsonPrimitive?.content,
                    isSynced = true
                ))
            }
        }
    }

    /**
     * Same push-then-pull cycle, against the "daily_expenses" collection. A pulled expense with no
     * categoryIcon gets the default icon, and one with no parseable date gets the current time.
     */
    private suspend fun syncExpenses() {
        val unsynced = expenseDao.getUnsynced()
        for (expense in unsynced) {
            val data = buildJsonObject {
                put("localId", expense.id)
                put("deviceId", getDeviceId())
                put("userId", api.getUserId())
                put("name", expense.name)
                put("amount", expense.amount)
                put("date", expense.date)
                put("categoryIcon", expense.categoryIcon)
            }
            val remoteId = uploadRecord("daily_expenses", expense.id, expense.remoteId, data)
            if (remoteId != null) {
                expenseDao.upsert(expense.copy(isSynced = true, remoteId = remoteId))
            }
        }
        pullRemote("daily_expenses") { record ->
            val localId = record["id"]?.jsonPrimitive?.content ?: return@pullRemote
            val localExpense = expenseDao.getById(localId)
            if (localExpense == null) {
                expenseDao.upsert(DailyExpenseEntity(
                    id = localId,
                    name = record["name"]?.jsonPrimitive?.content ?: "",
                    amount = record["amount"]?.jsonPrimitive?.double ?: 0.0,
                    date = parseIso8601(record["date"]?.jsonPrimitive?.content) ?: System.currentTimeMillis(),
                    categoryIcon = record["categoryIcon"]?.jsonPrimitive?.content ?: "📦",
                    remoteId = record["id"]?.jsonPrimitive?.content,
                    isSynced = true
                ))
            }
        }
    }

}

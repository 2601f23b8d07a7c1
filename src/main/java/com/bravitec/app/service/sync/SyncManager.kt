/*
 * Two-way sync between local DAO tables and remote collections reached through api. Each
 * per-collection routine uploads the rows its DAO reports as unsynced, stores the returned remote
 * id with isSynced = true, and then pulls records changed since a cursor kept for that collection
 * in SharedPreferences. syncAll runs one pass at a time under a mutex and starts every routine
 * together inside supervisorScope, while resetAndResync first clears the sync flags so every row
 * goes up again. Uploads go through uploadRecord, which picks create or update by remoteId or
 * localId; pulls go through pullRemote, which skips records tagged with this device's id. Two more
 * routines copy AI config values between the keychain and the app_config collection, and publish a
 * per-device status row whose newest peer entry is cached in prefs.
 */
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
import com.bravitec.app.model.entity.MeetingNoteEntity
import com.bravitec.app.model.entity.MiBaoReportEntity
import com.bravitec.app.model.entity.NoteEntity
import com.bravitec.app.model.entity.VaultItemEntity
import com.bravitec.app.model.entity.WishlistItemEntity
import com.bravitec.app.service.security.KeychainService
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/**
 * Singleton, so every caller shares one syncMutex. The DAOs are internal, so code elsewhere in the
 * module can reach them. SyncMessagesHandler, for example, is handed this instance.
 */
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
    companion object {
        /**
         * Some log calls use TAG and others the literal "SyncManager"; both produce the same tag.
         */
        private const val TAG = "SyncManager"
    }

    private var isSyncing = false
    /**
     * Held for the whole body of syncAll, so two passes never overlap.
     */
    private val syncMutex = Mutex()

    /**
     * Takes the first 12 characters of ANDROID_ID, or "unknown" when it is null. A 16-character id
     * "0123456789abcdef" becomes "0123456789ab". Every uploaded record carries this value, and
     * pullRemote compares against it. Changing the length would make records already uploaded look
     * like another device's and get applied back locally.
     */
    private fun getDeviceId(): String {
        val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
        return id.take(12)
    }

    /**
     * One key per collection, for example "last_sync_notes", so each collection keeps its own
     * cursor.
     */
    private fun lastSyncKey(collection: String) = "last_sync_$collection"

    /**
     * A blank result means no cursor yet. pullRemote then lists the collection with no filter at
     * all.
     */
    private fun getLastSync(collection: String): String {
        return prefs.getString(lastSyncKey(collection), "") ?: ""
    }

    /**
     * apply() updates the in-memory value at once and writes to disk in the background.
     */
    private fun setLastSync(collection: String, time: String) {
        prefs.edit().putString(lastSyncKey(collection), time).apply()
    }

    /**
     * Full sync: logs how many records are still unsynced, then runs the sync body.
     * Does nothing when not logged in.
     * Returns only after every job has finished, since supervisorScope waits for all its children.
     * Passes run one at a time: a call made during a pass waits for it and then runs its own pass,
     * so no row is uploaded twice and rows added meanwhile are still uploaded.
     */
    suspend fun syncAll(): Unit = syncMutex.withLock {
        // withLock is inline, so this return leaves syncAll, and withLock still releases the mutex
        // on the way out.
        if (!api.isLoggedIn()) {
            Log.w("SyncManager", "syncAll skipped: not logged in")
            return
        }
        Log.i("SyncManager", "syncAll started, userId=${api.getUserId()}")

        // Quick sanity check: how many unsynced records
        val msgs = messageDao.getUnsynced().size
        val convs = conversationDao.getUnsynced().size
        val expenses = expenseDao.getUnsynced().size
        val todos = todoDao.getUnsynced().size
        val moods = moodDao.getUnsynced().size
        val notes = noteDao.getUnsynced().size
        // Only these six kinds are counted. The numbers are read before the jobs start, so each
        // routine may find a different set when it queries again.
        Log.d("SyncManager", "unsynced counts: msgs=$msgs, convs=$convs, expenses=$expenses, todos=$todos, moods=$moods, notes=$notes")

        // supervisorScope returns only after every launched sync finishes, so the completion log
        // below follows all of them. A child that throws cancels none of its siblings.
        supervisorScope {
            val jobs = listOf(
                async { syncMessages() },
                async { syncConversations() },
                async { syncExpenses() },
                async { syncBigTickets() },
                async { syncLoans() },
                async { syncWishlist() },
                async { syncIncome() },
                async { syncMoods() },
                async { syncAnniversaries() },
                async { syncTodos() },
                async { syncJikeTasks() },
                async { syncVaultItems() },
                async { syncMiBaoReports() },
                async { syncNotes() },
                async { syncMeetingNotes() },
                async { syncAiConfig() },
                async { syncUserStatus() },
            )
            // Await every job in turn; a failure from one await is swallowed
            jobs.forEach { runCatching { it.await() } }
        }
        Log.i("SyncManager", "syncAll completed")
    }

    /**
     * 重置所有记录为未同步状态，然后触发全量同步。
     */
    suspend fun resetAndResync() {
        // The flags are cleared before syncAll takes the lock. The last_sync cursors are not
        // touched, so each routine's pull still fetches only records updated after its cursor.
        Log.i(TAG, "resetAndResync: marking all as unsynced")
        // Even a row without a remoteId is matched by localId in uploadRecord, so when that lookup
        // succeeds, the re-upload updates the existing remote record rather than adding a second
        // one.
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
        // If a pass is already running, this waits for the mutex and returns only when its own
        // full pass has finished.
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
        // Any exception from create or update lands in the outer catch, so callers see null and
        // leave the row unsynced for the next pass.
        return try {
            val actualRemoteId = when {
                // A stored remoteId is trusted as is, and no lookup request is made.
                !remoteId.isNullOrBlank() -> remoteId
                else -> {
                    // 按 localId 查远程是否已存在；查询失败时按新记录创建
                    try {
                        // The lookup relies on the localId field each push writes. If this call
                        // throws, the result is null and the create below runs even when a record
                        // with this localId already exists remotely.
                        val existing = api.list(
                            collection = collection,
                            filter = "localId='$localId'",
                            perPage = 1,
                        )
                        // perPage = 1 asks for a single match, and only the first record's id is
                        // used.
                        if (existing.isNotEmpty()) {
                            existing.first()["id"]?.jsonPrimitive?.content
                        } else null
                    } catch (e: Exception) {
                        null
                    }
                }
            }
            // A blank id from the lookup is treated like no id, so a new record is created.
            if (actualRemoteId.isNullOrBlank()) {
                // The id in the response becomes the row's remoteId. A response without an id
                // yields null, so the caller leaves the row unsynced.
                api.create(collection, data)["id"]?.jsonPrimitive?.content
            } else {
                // Update addresses the record by its remote id. The data still carries localId and
                // deviceId, so later lookups and pulls keep matching it.
                api.update(collection, actualRemoteId, data)["id"]?.jsonPrimitive?.content
            }
        } catch (e: Exception) {
            Log.e(TAG, "sync $collection failed for localId=$localId: ${e.message}")
            null
        }
    }

    /**
     * Keeps local messages, conversations and daily expenses in step with remote collections. Each
     * kind is pushed first and then pulled.
     */
    // Pushes unsynced local messages, then pulls remote messages back.
    private suspend fun syncMessages() {
        val unsynced = messageDao.getUnsynced()
        Log.d("SyncManager", "syncMessages: ${unsynced.size} unsynced")
        // Messages are uploaded one after another. Each needs up to two requests: the localId
        // lookup, then a create or update.
        for (msg in unsynced) {
            val data = buildJsonObject {
                put("localId", msg.id)
                // This tag lets pullRemote on this device skip these same messages when they come
                // back.
                put("deviceId", getDeviceId())
                put("userId", api.getUserId())
                put("content", msg.content)
                put("timestamp", msg.timestamp)
                put("isFromUser", msg.isFromUser)
                put("sourceRaw", msg.sourceRaw)
                put("isHidden", msg.isHidden)
                put("sequence", msg.sequence)
                // Null optional fields are sent as empty strings, so the remote record always has
                // every field.
                put("conversationID", msg.conversationID ?: "")
                put("isArchived", msg.isArchived)
                put("fileName", msg.fileName ?: "")
                put("fileMimeType", msg.fileMimeType ?: "")
                put("fileSize", msg.fileSize)
            }
            val remoteId = uploadRecord("messages", msg.id, msg.remoteId, data)
            if (remoteId != null) {
                // The upsert writes the snapshot read by getUnsynced with only isSynced and
                // remoteId changed.
                messageDao.upsert(msg.copy(isSynced = true, remoteId = remoteId))
            }
        }
        // Pulled messages go to a SyncMessagesHandler built around this manager, instead of a
        // lambda as in the other routines.
        pullRemote("messages", SyncMessagesHandler(this))
    }

    private suspend fun syncConversations() {
        val unsynced = conversationDao.getUnsynced()
        for (conv in unsynced) {
            val data = buildJsonObject {
                put("localId", conv.id)
                put("deviceId", getDeviceId())
                put("userId", api.getUserId())
                put("title", conv.title)
                put("agentType", conv.agentType)
                // updatedAt goes up as a plain field alongside title and agentType.
                put("updatedAt", conv.updatedAt)
            }
            val remoteId = uploadRecord("conversations", conv.id, conv.remoteId, data)
            if (remoteId != null) {
                conversationDao.upsert(conv.copy(isSynced = true, remoteId = remoteId))
            }
        }
        // Only records from other devices reach syncConversation, one at a time, in the order the
        // list returns them.
        pullRemote("conversations") { rec -> syncConversation(rec) }
    }

    /**
     * Same push-then-pull cycle, against the "daily_expenses" collection. A pulled expense with no
     * date gets the current time.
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
            // The remote collection name differs from the DAO's name: expenses live in
            // "daily_expenses".
            val remoteId = uploadRecord("daily_expenses", expense.id, expense.remoteId, data)
            if (remoteId != null) {
                expenseDao.upsert(expense.copy(isSynced = true, remoteId = remoteId))
            }
        }
        // syncExpense receives each pulled record from another device.
        pullRemote("daily_expenses") { rec -> syncExpense(rec) }
    }

    // Each sync pass uploads unsynced local rows and then pulls remote records.
    private suspend fun syncBigTickets() {
        // forEach is inline, so the suspend calls inside run one after another just like a for
        // loop.
        bigTicketDao.getUnsynced().forEach { e ->
            val data = buildJsonObject {
                put("localId", e.id); put("deviceId", getDeviceId()); put("userId", api.getUserId())
                put("name", e.name); put("purchaseAmount", e.purchaseAmount)
                put("purchaseDate", e.purchaseDate); put("itemIcon", e.itemIcon)
            }
            val remoteId = uploadRecord("big_ticket_items", e.id, e.remoteId, data)
            // A null result leaves the row unsynced, so the next pass sends it again.
            if (remoteId != null) bigTicketDao.upsert(e.copy(isSynced = true, remoteId = remoteId))
        }
        // Pulled big-ticket records from other devices are handed to syncBigTicket.
        pullRemote("big_ticket_items") { rec -> syncBigTicket(rec) }
    }

    private suspend fun syncLoans() {
        loanDao.getUnsynced().forEach { e ->
            val data = buildJsonObject {
                put("localId", e.id); put("deviceId", getDeviceId()); put("userId", api.getUserId())
                put("name", e.name); put("principal", e.principal)
                put("remainingPayments", e.remainingPayments)
                put("nextPaymentDate", e.nextPaymentDate)
                put("monthlyPayment", e.monthlyPayment)
            }
            // Loans upload to "loan_records" with payment schedule fields as stored locally.
            val remoteId = uploadRecord("loan_records", e.id, e.remoteId, data)
            if (remoteId != null) loanDao.upsert(e.copy(isSynced = true, remoteId = remoteId))
        }
        // syncLoan receives each pulled loan from another device.
        pullRemote("loan_records") { rec -> syncLoan(rec) }
    }

    private suspend fun syncWishlist() {
        wishlistDao.getUnsynced().forEach { e ->
            val data = buildJsonObject {
                put("localId", e.id); put("deviceId", getDeviceId()); put("userId", api.getUserId())
                put("name", e.name); put("price", e.price)
                // A null purchasedDate is sent as 0. The pull below maps any value of 0 or less
                // back to null, so "not purchased" survives the round trip: null → 0 → null.
                put("addedDate", e.addedDate); put("purchasedDate", e.purchasedDate ?: 0L)
                put("icon", e.icon)
            }
            val remoteId = uploadRecord("wishlist_items", e.id, e.remoteId, data)
            if (remoteId != null) wishlistDao.upsert(e.copy(isSynced = true, remoteId = remoteId))
        }
        // Insert remote records that are not yet known locally
        pullRemote("wishlist_items") { record ->
            val serverId = record["id"]?.jsonPrimitive?.content ?: return@pullRemote
            // Only records whose remote id is unknown locally are inserted. A wishlist row that
            // already has this remoteId is never changed by a pull.
            if (wishlistDao.getByRemoteId(serverId) == null) {
                // The row takes the uploader's localId as its own id, and a fresh UUID is used
                // only when the record has none. price and the dates use double and long, which
                // throw on a non-numeric value. That exception ends the whole pullRemote batch and
                // leaves its cursor unchanged.
                wishlistDao.upsert(WishlistItemEntity(
                    id = record["localId"]?.jsonPrimitive?.content ?: UUID.randomUUID().toString(),
                    name = record["name"]?.jsonPrimitive?.content ?: "",
                    price = record["price"]?.jsonPrimitive?.double ?: 0.0,
                    addedDate = record["addedDate"]?.jsonPrimitive?.long ?: 0L,
                    purchasedDate = record["purchasedDate"]?.jsonPrimitive?.long?.takeIf { it > 0 },
                    icon = record["icon"]?.jsonPrimitive?.content ?: "★",
                    isSynced = true,
                    remoteId = serverId
                ))
            }
        }
    }

    // ── Push local → remote, then pull remote → local ──

    private suspend fun syncIncome() {
        val unsynced = incomeDao.getUnsynced()
        for (e in unsynced) {
            val data = buildJsonObject {
                put("localId", e.id)
                put("deviceId", getDeviceId())
                put("userId", api.getUserId())
                put("name", e.name)
                put("amount", e.amount)
                put("payday", e.payday)
                put("icon", e.icon)
            }
            val remoteId = uploadRecord("income_records", e.id, e.remoteId, data)
            // Same push step as the other collections, with the remote copy in "income_records".
            if (remoteId != null) incomeDao.upsert(e.copy(remoteId = remoteId, isSynced = true))
        }
        // syncIncome(rec) resolves to the overload that takes a JsonObject, not a recursive call
        // to this no-argument routine.
        pullRemote("income_records") { rec -> syncIncome(rec) }
    }

    private suspend fun syncMoods() {
        val unsynced = moodDao.getUnsynced()
        for (e in unsynced) {
            val data = buildJsonObject {
                put("localId", e.id)
                put("deviceId", getDeviceId())
                put("userId", api.getUserId())
                put("date", e.date)
                put("mood", e.mood)
                put("intensity", e.intensity)
                put("content", e.content)
                put("voiceTranscript", e.voiceTranscript ?: "")
                // tags is sent exactly as stored on the entity, alongside the mood and its
                // intensity.
                put("tags", e.tags)
            }
            val remoteId = uploadRecord("mood_entries", e.id, e.remoteId, data)
            if (remoteId != null) moodDao.upsert(e.copy(remoteId = remoteId, isSynced = true))
        }
        // syncMood receives each pulled mood entry from another device.
        pullRemote("mood_entries") { rec -> syncMood(rec) }
    }

    private suspend fun syncAnniversaries() {
        val unsynced = anniversaryDao.getUnsynced()
        for (e in unsynced) {
            val data = buildJsonObject {
                put("localId", e.id)
                put("deviceId", getDeviceId())
                put("userId", api.getUserId())
                put("title", e.title)
                put("date", e.date)
                put("emoji", e.emoji)
                put("category", e.category)
                // A null note is sent as an empty string. Reminder settings go up as stored.
                put("note", e.note ?: "")
                put("reminderEnabled", e.reminderEnabled)
                put("reminderDaysBefore", e.reminderDaysBefore)
            }
            val remoteId = uploadRecord("anniversaries", e.id, e.remoteId, data)
            if (remoteId != null) anniversaryDao.upsert(e.copy(remoteId = remoteId, isSynced = true))
        }
        // syncAnniversary receives each pulled anniversary from another device.
        pullRemote("anniversaries") { rec -> syncAnniversary(rec) }
    }

    private suspend fun syncTodos() {
        val unsynced = todoDao.getUnsynced()
        Log.d("SyncManager", "syncTodos: ${unsynced.size} unsynced")
        for (entity in unsynced) {
            val data = buildJsonObject {
                put("localId", entity.id)
                put("deviceId", getDeviceId())
                put("userId", api.getUserId())
                put("title", entity.title)
                put("content", entity.content)
                put("isDone", entity.isDone)
                // A null dueDate is sent as 0, and null category and location as empty strings.
                put("dueDate", entity.dueDate ?: 0L)
                put("createdAt", entity.createdAt)
                put("priority", entity.priority)
                put("category", entity.category ?: "")
                put("location", entity.location ?: "")
            }
            val remoteId = uploadRecord("todo_items", entity.id, entity.remoteId, data)
            if (remoteId != null) {
                todoDao.upsert(entity.copy(remoteId = remoteId, isSynced = true))
                // Logged only after a successful upload, with the title and the remote id it
                // received.
                Log.d("SyncManager", "syncTodos: '${entity.title}' → $remoteId")
            }
        }

        // Runs after the upload loop, so local changes are sent before remote copies are written
        // back by localId.
        pullRemote("todo_items") { rec -> syncTodo(rec) }
    }

    /**
     * Follows the same push-then-pull order as syncTodos.
     */
    private suspend fun syncJikeTasks() {
        val unsynced = jikeTaskDao.getUnsynced()
        for (entity in unsynced) {
            val data = buildJsonObject {
                put("localId", entity.id)
                put("deviceId", getDeviceId())
                put("userId", api.getUserId())
                put("title", entity.title)
                put("time", entity.time)
                put("prompt", entity.prompt)
                put("repeatMode", entity.repeatMode)
            }
            // Jike tasks upload time, prompt and repeatMode as stored locally.
            val remoteId = uploadRecord("jike_tasks", entity.id, entity.remoteId, data)
            if (remoteId != null) {
                jikeTaskDao.upsert(entity.copy(remoteId = remoteId, isSynced = true))
            }
        }

        // syncJikeTask receives each pulled task from another device.
        pullRemote("jike_tasks") { rec -> syncJikeTask(rec) }
    }

    // ── 保险柜（双向同步）────────────────────────────────────

    private suspend fun syncVaultItems() {
        val unsynced = vaultItemDao.getUnsynced()
        for (e in unsynced) {
            val data = buildJsonObject {
                put("localId", e.id)
                put("deviceId", getDeviceId())
                put("userId", api.getUserId())
                put("category", e.category)
                put("title", e.title)
                // fieldsJson is sent as the stored string, without parsing it.
                put("fieldsJson", e.fieldsJson)
                put("updatedAt", e.updatedAt)
            }
            val remoteId = uploadRecord("vault_items", e.id, e.remoteId, data)
            if (remoteId != null) vaultItemDao.upsert(e.copy(isSynced = true, remoteId = remoteId))
        }
        
        // Bidirectional: pull all remote vault items, update local collection
        pullRemote("vault_items") { item ->
            val localId = item["localId"]?.jsonPrimitive?.contentOrNull ?: return@pullRemote
            // The push above never sends a deleted field, so this flag can only come from records
            // written by other code.
            val deleted = item["deleted"]?.jsonPrimitive?.booleanOrNull ?: false
            // A missing updatedAt becomes 0. Such a record can be inserted when no local row
            // exists, but it never wins the comparison below against an existing row.
            val updatedAt = item["updatedAt"]?.jsonPrimitive?.longOrNull ?: 0L
            val existing = vaultItemDao.getById(localId)
            if (deleted) {
                existing?.let { vaultItemDao.delete(it) }
            } else {
                // Remote wins only when strictly newer. With remote 1700 and local 1600 the row is
                // overwritten; with both at 1600 the local row is kept.
                if (existing == null || updatedAt > existing.updatedAt) {
                    // The whole row is replaced, taking remoteId from the record's own id.
                    vaultItemDao.upsert(VaultItemEntity(
                        id = localId,
                        category = item["category"]?.jsonPrimitive?.contentOrNull ?: "",
                        title = item["title"]?.jsonPrimitive?.contentOrNull ?: "",
                        fieldsJson = item["fieldsJson"]?.jsonPrimitive?.contentOrNull ?: "",
                        isSynced = true, remoteId = item["id"]?.jsonPrimitive?.contentOrNull,
                        updatedAt = updatedAt
                    ))
                }
            }
        }
    }

    // ── 密报（双向同步）────────────────────────────────────

    private suspend fun syncMiBaoReports() {
        val unsynced = miBaoReportDao.getUnsynced()
        for (e in unsynced) {
            val data = buildJsonObject {
                put("localId", e.id)
                put("deviceId", getDeviceId())
                put("userId", api.getUserId())
                put("date", e.date)
                // Null health values are sent as 0. The pull maps values of 0 or less back to
                // null, so healthSteps null → 0 → null.
                put("healthSteps", e.healthSteps ?: 0)
                put("healthHeartRate", e.healthHeartRate ?: 0.0)
                put("healthSleepHours", e.healthSleepHours ?: 0.0)
                put("healthCalories", e.healthCalories ?: 0)
                put("conversationSummary", e.conversationSummary ?: "")
                put("conversationCount", e.conversationCount)
                put("todayExpenseTotal", e.todayExpenseTotal)
                put("expensesJson", e.expensesJson)
                put("todayEventsJson", e.todayEventsJson)
                put("completedTodosJson", e.completedTodosJson)
                put("urgentTodosJson", e.urgentTodosJson)
            }
            val remoteId = uploadRecord("mibao_reports", e.id, e.remoteId, data)
            if (remoteId != null) miBaoReportDao.upsert(e.copy(isSynced = true, remoteId = remoteId))
        }
        
        // Bidirectional: pull all remote reports, update local collection
        pullRemote("mibao_reports") { item ->
            val localId = item["localId"]?.jsonPrimitive?.contentOrNull ?: return@pullRemote
            val deleted = item["deleted"]?.jsonPrimitive?.booleanOrNull ?: false
            // A missing date becomes 0, which still wins below when no local row exists.
            val date = item["date"]?.jsonPrimitive?.longOrNull ?: 0L
            val existing = miBaoReportDao.getById(localId)
            if (deleted) {
                existing?.let { miBaoReportDao.delete(it) }
            } else {
                // Unlike the vault's strict comparison, an equal date also overwrites. With both
                // dates at 20, the remote report replaces the local one.
                if (existing == null || date >= existing.date) {
                    miBaoReportDao.upsert(MiBaoReportEntity(
                        id = localId, date = date,
                        healthSteps = item["healthSteps"]?.jsonPrimitive?.intOrNull?.takeIf { it > 0 },
                        healthHeartRate = item["healthHeartRate"]?.jsonPrimitive?.doubleOrNull?.takeIf { it > 0 },
                        healthSleepHours = item["healthSleepHours"]?.jsonPrimitive?.doubleOrNull?.takeIf { it > 0 },
                        healthCalories = item["healthCalories"]?.jsonPrimitive?.intOrNull?.takeIf { it > 0 },
                        conversationSummary = item["conversationSummary"]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotEmpty() },
                        conversationCount = item["conversationCount"]?.jsonPrimitive?.intOrNull ?: 0,
                        todayExpenseTotal = item["todayExpenseTotal"]?.jsonPrimitive?.doubleOrNull ?: 0.0,
                        expensesJson = item["expensesJson"]?.jsonPrimitive?.contentOrNull ?: "",
                        todayEventsJson = item["todayEventsJson"]?.jsonPrimitive?.contentOrNull ?: "",
                        completedTodosJson = item["completedTodosJson"]?.jsonPrimitive?.contentOrNull ?: "",
                        urgentTodosJson = item["urgentTodosJson"]?.jsonPrimitive?.contentOrNull ?: "",
                        isSynced = true, remoteId = item["id"]?.jsonPrimitive?.contentOrNull
                    ))
                }
            }
        }
    }

    /**
     * Syncs notes and meeting notes with the same flow. Unsynced local rows are pushed first, then
     * remote changes are pulled, and each collection keeps its own cursor.
     */
    // ── Notes ────────────────────────────────────────────────────────────────

    private suspend fun syncNotes() {
        // Push
        noteDao.getUnsynced().forEach { note ->
            val remoteId = uploadRecord("notes", note.id, note.remoteId, buildJsonObject {
                // Push side: the same fields the pull below reads back by name.
                put("localId", note.id)
                put("deviceId", getDeviceId())
                put("userId", api.getUserId())
                put("title", note.title)
                put("content", note.content)
                put("createdAt", note.createdAt)
                put("updatedAt", note.updatedAt)
            })
            // On failure the note stays unsynced and is pushed again on the next pass.
            if (remoteId != null) noteDao.upsert(note.copy(isSynced = true, remoteId = remoteId))
        }

        // Pull
        pullRemote("notes") { record ->
            val remoteLocalId = record["localId"]?.jsonPrimitive?.contentOrNull ?: return@pullRemote
            // Records without the server's updated field are skipped before any local lookup.
            val remoteUpdated = record["updated"]?.jsonPrimitive?.content ?: return@pullRemote
            // Looks up the local row by the uploader's localId, which is also the row id on every
            // device.
            val local = noteDao.getByIdSync(remoteLocalId)

            // A new localId is inserted. A strictly newer remote updatedAt overwrites title,
            // content, updatedAt and remoteId, while keeping createdAt and the local isSynced
            // value. Otherwise the local copy is kept and only marked synced with the remote id;
            // with local 500 and remote 500, markSynced runs. A record with no id is skipped in
            // that last case.
            when {
                local == null -> noteDao.upsert(NoteEntity(
                    id = remoteLocalId,
                    title = record["title"]?.jsonPrimitive?.contentOrNull ?: "",
                    content = record["content"]?.jsonPrimitive?.contentOrNull ?: "",
                    createdAt = record["createdAt"]?.jsonPrimitive?.longOrNull ?: 0L,
                    updatedAt = record["updatedAt"]?.jsonPrimitive?.longOrNull ?: 0L,
                    isSynced = true,
                    remoteId = record["id"]?.jsonPrimitive?.contentOrNull
                ))
                (record["updatedAt"]?.jsonPrimitive?.longOrNull ?: 0L) > local.updatedAt -> noteDao.upsert(local.copy(
                    title = record["title"]?.jsonPrimitive?.contentOrNull ?: local.title,
                    content = record["content"]?.jsonPrimitive?.contentOrNull ?: local.content,
                    updatedAt = record["updatedAt"]?.jsonPrimitive?.longOrNull ?: local.updatedAt,
                    remoteId = record["id"]?.jsonPrimitive?.contentOrNull
                ))
                else -> noteDao.markSynced(local.id, record["id"]?.jsonPrimitive?.contentOrNull ?: return@pullRemote)
            }
        }
    }

    // ── Meeting Notes ────────────────────────────────────────────────────────

    private suspend fun syncMeetingNotes() {
        // Push
        meetingNoteDao.getUnsynced().forEach { note ->
            val remoteId = uploadRecord("meeting_notes", note.id, note.remoteId, buildJsonObject {
                // Push side: the same fields the pull below reads back by name.
                put("localId", note.id)
                put("deviceId", getDeviceId())
                put("userId", api.getUserId())
                put("title", note.title)
                put("attendees", note.attendees)
                put("content", note.content)
                put("summary", note.summary ?: "")
                put("duration", note.duration)
                put("rawTranscript", note.rawTranscript)
                put("actionItems", note.actionItems)
                put("createdAt", note.createdAt)
                put("updatedAt", note.updatedAt)
            })
            // On failure the meeting note stays unsynced and is pushed again on the next pass.
            if (remoteId != null) meetingNoteDao.upsert(note.copy(isSynced = true, remoteId = remoteId))
        }

        // Pull
        pullRemote("meeting_notes") { record ->
            val remoteLocalId = record["localId"]?.jsonPrimitive?.contentOrNull ?: return@pullRemote
            // Records without the server's updated field are skipped before any local lookup.
            val remoteUpdated = record["updated"]?.jsonPrimitive?.content ?: return@pullRemote
            // Looks up the local row by the uploader's localId.
            val local = meetingNoteDao.getByIdSync(remoteLocalId)

            // Same three cases as notes. On overwrite, attendees, rawTranscript and createdAt keep
            // their local values, while title, content, summary, duration, actionItems, updatedAt
            // and remoteId come from the remote record.
            when {
                local == null -> meetingNoteDao.upsert(MeetingNoteEntity(
                    id = remoteLocalId,
                    title = record["title"]?.jsonPrimitive?.contentOrNull ?: "",
                    attendees = record["attendees"]?.jsonPrimitive?.contentOrNull ?: "",
                    content = record["content"]?.jsonPrimitive?.contentOrNull ?: "",
                    summary = record["summary"]?.jsonPrimitive?.contentOrNull,
                    duration = record["duration"]?.jsonPrimitive?.longOrNull ?: 0L,
                    rawTranscript = record["rawTranscript"]?.jsonPrimitive?.contentOrNull ?: "",
                    actionItems = record["actionItems"]?.jsonPrimitive?.contentOrNull ?: "",
                    createdAt = record["createdAt"]?.jsonPrimitive?.longOrNull ?: 0L,
                    updatedAt = record["updatedAt"]?.jsonPrimitive?.longOrNull ?: 0L,
                    isSynced = true,
                    remoteId = record["id"]?.jsonPrimitive?.contentOrNull
                ))
                (record["updatedAt"]?.jsonPrimitive?.longOrNull ?: 0L) > local.updatedAt -> meetingNoteDao.upsert(local.copy(
                    title = record["title"]?.jsonPrimitive?.contentOrNull ?: local.title,
                    content = record["content"]?.jsonPrimitive?.contentOrNull ?: local.content,
                    summary = record["summary"]?.jsonPrimitive?.contentOrNull ?: local.summary,
                    duration = record["duration"]?.jsonPrimitive?.longOrNull ?: local.duration,
                    actionItems = record["actionItems"]?.jsonPrimitive?.contentOrNull ?: local.actionItems,
                    updatedAt = record["updatedAt"]?.jsonPrimitive?.longOrNull ?: local.updatedAt,
                    remoteId = record["id"]?.jsonPrimitive?.contentOrNull
                ))
                else -> meetingNoteDao.markSynced(local.id, record["id"]?.jsonPrimitive?.contentOrNull ?: return@pullRemote)
            }
        }
    }

    // ── Generic Pull ─────────────────────────────────────────────────────────

    // Helpers
    private suspend fun pullRemote(collection: String, onRecord: suspend (JsonObject) -> Unit) {
        // Every pulling routine comes through here after its upload loop, so a routine's own fresh
        // uploads are listed too. Those are then skipped by deviceId.
        val lastSync = getLastSync(collection)
        // The comparison is strict, so a record whose updated equals the saved cursor is not
        // fetched again.
        val filter = if (lastSync.isNotBlank()) "updated>'$lastSync'" else null
        try {
            val remoteRecords = api.list(collection, filter)
            // Starts at the old cursor, so an empty result leaves it unchanged.
            var maxUpdated = lastSync
            remoteRecords.forEach { record ->
                // Records uploaded by this device are skipped but still advance the sync cursor
                val remoteDeviceId = record["deviceId"]?.jsonPrimitive?.contentOrNull
                // A record with no deviceId compares unequal and is applied.
                if (remoteDeviceId != getDeviceId()) {
                    onRecord(record)
                }
                val remoteUpdated = record["updated"]?.jsonPrimitive?.content ?: ""
                // Values are compared as strings. The ordering is right only while every updated
                // value uses one fixed-width timestamp format. A record without updated counts as
                // "" and never moves the cursor.
                if (remoteUpdated > maxUpdated) maxUpdated = remoteUpdated
            }
            // Saved once after the whole batch. If any onRecord throws, the catch skips this, and
            // the next pass re-fetches from the old cursor and may hand the same records to the
            // handlers again.
            if (maxUpdated.isNotBlank()) setLastSync(collection, maxUpdated)
        } catch (e: Exception) {
            Log.e("SyncManager", "sync error: ${e.message}")
        }
    }

    /**
     * Pushes AI configuration values from the keychain to the remote app_config
     * collection, then pulls remote values for keys that are missing locally.
     */
    private suspend fun syncAiConfig() {
        // These keychain keys are the only config values exchanged.
        val configKeys = listOf(
            "ios.aiApiKey",
            "ios.aiBaseURL",
            "ios.aiModelName"
        )

        // Blank local values are skipped, so an empty local value never clears a remote one.
        for (key in configKeys) {
            val localValue = keychainService.get(key)
            if (localValue.isNullOrBlank()) continue

            val data = buildJsonObject {
                put("deviceId", getDeviceId())
                put("userId", api.getUserId())
                put("key", key)
                put("value", localValue)
            }

            // The lookup matches deviceId and key, keeping one app_config record per device per
            // key. A failure affects only this key.
            try {
                val existing = api.list(
                    "app_config",
                    filter = "deviceId='${getDeviceId()}' && key='$key'"
                )
                if (existing.isEmpty()) {
                    api.create("app_config", data)
                } else {
                    // Only the first match is updated. If it has no id, nothing is written for
                    // this key.
                    val recordId = existing.first()["id"]?.jsonPrimitive?.content
                    if (recordId != null) {
                        api.update("app_config", recordId, data)
                    }
                }
            } catch (e: Exception) {
                Log.e("SyncManager", "sync error: ${e.message}")
            }
        }

        // The keychain is read again. Keys pushed above are non-blank, so only keys still blank
        // locally are filled from remote.
        for (key in configKeys) {
            val localValue = keychainService.get(key)
            if (localValue.isNullOrBlank()) {
                try {
                    // This filter matches on key alone, so the value can come from whichever
                    // device's record the list returns first.
                    val records = api.list("app_config", filter = "key='$key'")
                    val value = records.firstOrNull()?.get("value")?.jsonPrimitive?.content
                    if (!value.isNullOrBlank()) {
                        keychainService.set(key, value)
                    }
                } catch (e: Exception) {
                    Log.e("SyncManager", "sync error: ${e.message}")
                }
            }
        }
    }

    suspend fun syncUserStatus() {
        try {
            // getAll() is a Flow; first() takes its current list once instead of collecting
            // updates.
            val todos = todoDao.getAll().first()
            val undone = todos.filter { !it.isDone }
            val overdue = undone.filter { it.dueDate != null && it.dueDate < System.currentTimeMillis() }
            // Up to five undone titles, joined with commas: titles A, B and C become "A,B,C".
            // Commas inside a title are not escaped.
            val pending = undone.take(5).joinToString(",") { it.title }

            val data = buildJsonObject {
                put("deviceId", getDeviceId())
                put("userId", api.getUserId())
                // Falls back to "chat" until updateLastScene has stored a scene.
                put("lastScene", prefs.getString("user_last_scene", "chat") ?: "chat")
                put("pendingTodos", pending)
                put("overdueCount", overdue.size)
                put("undoneCount", undone.size)
                put("lastActive", System.currentTimeMillis())
            }

            // The whole collection is listed with no filter. The matching below is done locally on
            // userId and deviceId.
            val allStatus = api.list("user_status")
            val existing = allStatus.filter {
                it["deviceId"]?.jsonPrimitive?.contentOrNull == getDeviceId() &&
                    it["userId"]?.jsonPrimitive?.contentOrNull == api.getUserId()
            }
            // This device's row is updated if present, otherwise created.
            if (existing.isNotEmpty()) {
                val remoteId = existing.first()["id"]?.jsonPrimitive?.content
                if (remoteId != null) api.update("user_status", remoteId, data)
            } else api.create("user_status", data)

            // Read other devices
            val others = allStatus.filter {
                it["userId"]?.jsonPrimitive?.contentOrNull == api.getUserId() &&
                    it["deviceId"]?.jsonPrimitive?.contentOrNull != getDeviceId()
            }
            // The other device with the largest lastActive wins. A missing lastActive counts as 0.
            val latest = others.maxByOrNull { it["lastActive"]?.jsonPrimitive?.longOrNull ?: 0L }
            if (latest != null) {
                prefs.edit()
                    .putString("other_device_scene", latest["lastScene"]?.jsonPrimitive?.contentOrNull ?: "")
                    .putString("other_device_pending", latest["pendingTodos"]?.jsonPrimitive?.contentOrNull ?: "")
                    .putInt("other_device_overdue", (latest["overdueCount"]?.jsonPrimitive?.intOrNull ?: 0))
                    .putLong("other_device_active", latest["lastActive"]?.jsonPrimitive?.longOrNull ?: 0)
                    .putString("other_device_id", latest["deviceId"]?.jsonPrimitive?.contentOrNull ?: "")
                    .apply()
            }
        } catch (e: Exception) { Log.d("SyncManager", "syncUserStatus skipped: ${e.message}") }
    }

    /**
     * Stored locally only; the next syncUserStatus publishes it as lastScene.
     */
    fun updateLastScene(scene: String) { prefs.edit().putString("user_last_scene", scene).apply() }
}

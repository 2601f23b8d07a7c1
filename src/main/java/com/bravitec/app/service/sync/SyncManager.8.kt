package com.bravitec.app.service.sync

import com.bravitec.app.data.local.dao.MiBaoReportDao
import com.bravitec.app.data.local.dao.VaultItemDao
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.model.entity.MiBaoReportEntity
import com.bravitec.app.model.entity.VaultItemEntity
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

@Singleton
class SyncManager @Inject constructor(
    private val api: PocketBaseApi,
    private val vaultItemDao: VaultItemDao,
    private val miBaoReportDao: MiBaoReportDao,
) {

    // ── 保险柜（双向同步）────────────────────────────────────

    private suspend fun syncVaultItems() {
        // Pushing before pulling means pending local edits reach the server and are marked synced
        // before remote timestamps are compared against them.
        val unsynced = vaultItemDao.getUnsynced()
        for (e in unsynced) {
            val data = buildJsonObject {
                put("localId", e.id)
                put("deviceId", getDeviceId())
                put("userId", api.userId)
                put("category", e.category)
                put("title", e.title)
                put("fieldsJson", e.fieldsJson)
                put("updatedAt", e.updatedAt)
            }
            val remoteId = uploadRecord("vault_items", e.id, e.remoteId, data)
            // A null id leaves the row unsynced, so the next run retries it.
            if (remoteId != null) vaultItemDao.upsert(e.copy(synced = true, remoteId = remoteId))
        }
        
        // Bidirectional: pull all remote vault items, update local collection
        pullRemote("vault_items") { item ->
            val localId = item["localId"]?.jsonPrimitive?.contentOrNull ?: return@pullRemote
            // A missing deleted flag counts as live. A deleted item with no local row is ignored.
            val deleted = item["deleted"]?.jsonPrimitive?.booleanOrNull ?: false
            val updatedAt = item["updatedAt"]?.jsonPrimitive?.longOrNull ?: 0L
            val existing = vaultItemDao.getById(localId)
            if (deleted) {
                existing?.let { vaultItemDao.delete(it) }
            } else {
                // Remote wins only when strictly newer, so on equal updatedAt the local row is
                // kept. A missing updatedAt reads as 0, so such an item can only insert a row that
                // is absent locally.
                if (existing == null || updatedAt > existing.updatedAt) {
                    vaultItemDao.upsert(VaultItemEntity(
                        id = localId,
                        category = item["category"]?.jsonPrimitive?.contentOrNull ?: "",
                        title = item["title"]?.jsonPrimitive?.contentOrNull ?: "",
                        fieldsJson = item["fieldsJson"]?.jsonPrimitive?.contentOrNull ?: "",
                        synced = true, remoteId = item["id"]?.jsonPrimitive?.contentOrNull,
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
                put("userId", api.userId)
                put("date", e.date)
                // Absent health values are sent as 0. The pull maps any non-positive value back to
                // null, so a real 0 comes back as null after a round trip.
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
            if (remoteId != null) miBaoReportDao.upsert(e.copy(synced = true, remoteId = remoteId))
        }
        
        // Bidirectional: pull all remote reports, update local collection
        pullRemote("mibao_reports") { item ->
            val localId = item["localId"]?.jsonPrimitive?.contentOrNull ?: return@pullRemote
            val deleted = item["deleted"]?.jsonPrimitive?.booleanOrNull ?: false
            // A missing date reads as 0, so the item can only insert a new row. It never replaces
            // an existing one unless that row's date is also 0.
            val date = item["date"]?.jsonPrimitive?.longOrNull ?: 0L
            val existing = miBaoReportDao.getById(localId)
            if (deleted) {
                existing?.let { miBaoReportDao.delete(it) }
            } else {
                // Unlike vault items, an equal date still replaces the local row, so the remote
                // copy wins ties.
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
                        synced = true, remoteId = item["id"]?.jsonPrimitive?.contentOrNull
                    ))
                }
            }
        }
    }

}

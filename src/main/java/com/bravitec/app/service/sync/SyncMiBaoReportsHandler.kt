/*
 * Applies one daily report record from the server to the local report store, under the same rule
 * as the message handler. Records without both ids are skipped, and a local row with unsynced
 * changes is kept. Otherwise the row is replaced by a synced copy that holds the server id. Unlike
 * the message handler, missing fields are never filled from the existing row.
 */
package com.bravitec.app.service.sync

import com.bravitec.app.model.entity.MiBaoReportEntity
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

internal class SyncMiBaoReportsHandler(private val manager: SyncManager) : suspend (JsonObject) -> Unit {
    override suspend fun invoke(obj: JsonObject) {

        val localId = obj["localId"]?.jsonPrimitive?.content ?: return
        val serverId = obj["id"]?.jsonPrimitive?.content ?: return

        // The existing row is read only to decide whether local unsynced changes block this
        // update.
        val existing = manager.miBaoReportDao.getById(localId)
        // Local changes that have not been pushed yet win over the server copy
        if (existing != null && !existing.isSynced) return

        // Every field comes only from the JSON. An absent "date" becomes the current time, absent
        // counts and totals become zero, absent list fields become "[]", and absent health values
        // and the summary stay null. A partial server record therefore clears values the local row
        // held.
        val entity = MiBaoReportEntity(
            id = localId,
            date = obj["date"]?.jsonPrimitive?.longOrNull ?: System.currentTimeMillis(),
            healthSteps = obj["healthSteps"]?.jsonPrimitive?.intOrNull,
            healthHeartRate = obj["healthHeartRate"]?.jsonPrimitive?.doubleOrNull,
            healthSleepHours = obj["healthSleepHours"]?.jsonPrimitive?.doubleOrNull,
            healthCalories = obj["healthCalories"]?.jsonPrimitive?.intOrNull,
            conversationSummary = obj["conversationSummary"]?.jsonPrimitive?.content,
            conversationCount = obj["conversationCount"]?.jsonPrimitive?.intOrNull ?: 0,
            todayExpenseTotal = obj["todayExpenseTotal"]?.jsonPrimitive?.doubleOrNull ?: 0.0,
            expensesJson = obj["expensesJson"]?.jsonPrimitive?.content ?: "[]",
            todayEventsJson = obj["todayEventsJson"]?.jsonPrimitive?.content ?: "[]",
            completedTodosJson = obj["completedTodosJson"]?.jsonPrimitive?.content ?: "[]",
            urgentTodosJson = obj["urgentTodosJson"]?.jsonPrimitive?.content ?: "[]",
            isSynced = true,
            remoteId = serverId,
        )
        // Marking the row synced allows the next server record for this localId to replace it
        // again.
        manager.miBaoReportDao.upsert(entity)
    }
}

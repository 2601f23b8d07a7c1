package com.bravitec.app.service.sync

import com.bravitec.app.model.entity.DailyExpenseEntity
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Records lacking either localId or id are dropped without error, since localId keys the local row
 * and id becomes remoteId.
 */
internal suspend fun SyncManager.syncExpense(obj: JsonObject) {
    val localId = obj["localId"]?.jsonPrimitive?.content ?: return
    val remoteId = obj["id"]?.jsonPrimitive?.content ?: return

    val existing = expenseDao.getById(localId)
    // A local row not yet synced holds unsent edits, so the remote copy is skipped instead of
    // overwriting it.
    if (existing != null && !existing.isSynced) return

    val name = obj["name"]?.jsonPrimitive?.content ?: ""
    val amount = obj["amount"]?.jsonPrimitive?.doubleOrNull ?: 0.0
    val date = obj["date"]?.jsonPrimitive?.longOrNull ?: System.currentTimeMillis()
    val categoryIcon = obj["categoryIcon"]?.jsonPrimitive?.content ?: ""

    expenseDao.upsert(
        DailyExpenseEntity(
            id = localId,
            name = name,
            amount = amount,
            date = date,
            categoryIcon = categoryIcon,
            isSynced = true,
            remoteId = remoteId,
        )
    )
}

package com.bravitec.app.service.sync

import com.bravitec.app.model.entity.IncomeRecordEntity
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

internal suspend fun SyncManager.syncIncome(obj: JsonObject) {
    val localId = obj["localId"]?.jsonPrimitive?.content ?: return
    val remoteId = obj["id"]?.jsonPrimitive?.content ?: return

    // Without both ids the record is ignored.
    val existing = incomeDao.getById(localId)
    // An unsynced local row keeps its pending edits; the server record never replaces it.
    if (existing != null && !existing.isSynced) return

    val name = obj["name"]?.jsonPrimitive?.content ?: ""
    val amount = obj["amount"]?.jsonPrimitive?.doubleOrNull ?: 0.0
    // A missing or non-integer payday becomes 1.
    val payday = obj["payday"]?.jsonPrimitive?.intOrNull ?: 1
    val icon = obj["icon"]?.jsonPrimitive?.content ?: ""

    incomeDao.upsert(
        IncomeRecordEntity(
            id = localId, name = name, amount = amount,
            payday = payday, icon = icon,
            isSynced = true, remoteId = remoteId,
        )
    )
}

package com.bravitec.app.service.sync

import com.bravitec.app.model.entity.LoanRecordEntity
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/** 贷款同步到本地 Room */
internal suspend fun SyncManager.syncLoan(obj: JsonObject) {
    // Records missing either localId or id are skipped, because the row key and serverId come from
    // them.
    val localId = obj["localId"]?.jsonPrimitive?.content ?: return
    val serverId = obj["id"]?.jsonPrimitive?.content ?: return
    val entity = loanDao.getById(localId)
    // An unsynced local row holds pending edits, so the server copy never overwrites it.
    if (entity != null && !entity.isSynced) return

    loanDao.upsert(LoanRecordEntity(
        id = localId,
        name = obj["name"]?.jsonPrimitive?.content ?: "",
        principal = obj["principal"]?.jsonPrimitive?.doubleOrNull ?: 0.0,
        remainingPayments = obj["remainingPayments"]?.jsonPrimitive?.intOrNull ?: 0,
        nextPaymentDate = obj["nextPaymentDate"]?.jsonPrimitive?.longOrNull ?: System.currentTimeMillis(),
        monthlyPayment = obj["monthlyPayment"]?.jsonPrimitive?.doubleOrNull ?: 0.0,
        isSynced = true,
        remoteId = serverId
    ))
}

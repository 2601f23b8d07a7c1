/*
 * Merges one big-ticket purchase record from the server into the local database under its localId,
 * with the server id stored as remoteId. The row is saved as synced, so later server copies can
 * replace it while it stays marked synced.
 */
package com.bravitec.app.service.sync

import com.bravitec.app.model.entity.BigTicketItemEntity
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * 处理从服务端收到的 BigTicket 同步数据。
 * 将远程大额购买项数据合并到本地数据库。
 */
internal suspend fun SyncManager.syncBigTicket(obj: JsonObject) {
    val localId = obj["localId"]?.jsonPrimitive?.content ?: return
    val serverId = obj["id"]?.jsonPrimitive?.content ?: return
    val existing = bigTicketDao.getById(localId)
    // Rows with unsent local changes win over the server copy.
    if (existing != null && !existing.isSynced) return

    bigTicketDao.upsert(
        BigTicketItemEntity(
            id = localId,
            name = obj["name"]?.jsonPrimitive?.content ?: "",
            purchaseAmount = obj["purchaseAmount"]?.jsonPrimitive?.doubleOrNull ?: 0.0,
            purchaseDate = obj["purchaseDate"]?.jsonPrimitive?.longOrNull
                ?: System.currentTimeMillis(),
            itemIcon = obj["itemIcon"]?.jsonPrimitive?.content ?: "",
            isSynced = true,
            remoteId = serverId
        )
    )
}

/*
 * Merges one anniversary record from the server into the local database, keyed by its localId,
 * with the server id stored as remoteId. Fields missing from the server record take fixed
 * defaults, not existing local values.
 */
package com.bravitec.app.service.sync

import com.bravitec.app.model.entity.AnniversaryEntity
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * 处理从服务端收到的纪念日同步数据。
 * 将远程纪念日数据合并到本地数据库。
 */
internal suspend fun SyncManager.syncAnniversary(obj: JsonObject) {
    // Objects without localId or id are ignored.
    val localId = obj["localId"]?.jsonPrimitive?.content ?: return
    val serverId = obj["id"]?.jsonPrimitive?.content ?: return
    val existing = anniversaryDao.getById(localId)
    // A local row with isSynced false has unsent edits, so the server copy is dropped; if no row
    // exists, a new one is inserted.
    if (existing != null && !existing.isSynced) return

    anniversaryDao.upsert(
        AnniversaryEntity(
            id = localId,
            title = obj["title"]?.jsonPrimitive?.content ?: "",
            date = obj["date"]?.jsonPrimitive?.longOrNull
                ?: System.currentTimeMillis(),
            emoji = obj["emoji"]?.jsonPrimitive?.content ?: "",
            category = obj["category"]?.jsonPrimitive?.content ?: "OTHER",
            note = obj["note"]?.jsonPrimitive?.content,
            reminderEnabled = obj["reminderEnabled"]?.jsonPrimitive?.booleanOrNull
                ?: false,
            reminderDaysBefore = obj["reminderDaysBefore"]?.jsonPrimitive?.intOrNull ?: 1,
            isSynced = true,
            remoteId = serverId
        )
    )
}

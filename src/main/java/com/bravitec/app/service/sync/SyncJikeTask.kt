package com.bravitec.app.service.sync

import com.bravitec.app.model.entity.JikeTaskEntity
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

internal suspend fun SyncManager.syncJikeTask(obj: JsonObject) {
    val localId = obj["localId"]?.jsonPrimitive?.content ?: return
    val remoteId = obj["id"]?.jsonPrimitive?.content ?: return

    val existing = jikeTaskDao.getById(localId)
    // An unsynced local task wins over the server copy and is left untouched.
    if (existing != null && !existing.isSynced) return

    val title = obj["title"]?.jsonPrimitive?.content ?: ""
    val time = obj["time"]?.jsonPrimitive?.longOrNull ?: System.currentTimeMillis()
    val prompt = obj["prompt"]?.jsonPrimitive?.content ?: ""
    // An absent repeatMode is stored as "ONCE"; any other string is stored as given.
    val repeatMode = obj["repeatMode"]?.jsonPrimitive?.content ?: "ONCE"

    jikeTaskDao.upsert(
        JikeTaskEntity(id = localId, title = title, time = time, prompt = prompt, repeatMode = repeatMode, isSynced = true, remoteId = remoteId)
    )
}

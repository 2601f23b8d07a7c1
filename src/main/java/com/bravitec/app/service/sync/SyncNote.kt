package com.bravitec.app.service.sync

import com.bravitec.app.model.entity.NoteEntity
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Both ids are required, and a row with unsynced local edits stays untouched.
 */
internal suspend fun SyncManager.syncNote(obj: JsonObject) {
    val localId  = obj["localId"]?.jsonPrimitive?.content ?: return
    val serverId = obj["id"]?.jsonPrimitive?.content ?: return
    val existing = noteDao.getById(localId)
    // Unsynced local changes are not overwritten by the server copy
    if (existing != null && !existing.isSynced) return
    // Missing timestamps become the current time, so createdAt and updatedAt may both be now.
    noteDao.upsert(NoteEntity(
        id = localId, title = obj["title"]?.jsonPrimitive?.content ?: "",
        content = obj["content"]?.jsonPrimitive?.content ?: "",
        createdAt = obj["createdAt"]?.jsonPrimitive?.longOrNull ?: System.currentTimeMillis(),
        updatedAt = obj["updatedAt"]?.jsonPrimitive?.longOrNull ?: System.currentTimeMillis(),
        isSynced = true, remoteId = serverId
    ))
}

package com.bravitec.app.service.sync

import com.bravitec.app.model.entity.MoodEntryEntity
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Each server record is stored under its localId. If localId or id is missing, the record is
 * skipped silently.
 */
internal suspend fun SyncManager.syncMood(obj: JsonObject) {
    val localId  = obj["localId"]?.jsonPrimitive?.content ?: return
    val serverId = obj["id"]?.jsonPrimitive?.content ?: return
    val existing = moodDao.getById(localId)
    // Unsynced local changes are not overwritten by the server copy
    if (existing != null && !existing.isSynced) return
    // The whole row is replaced, so absent fields take defaults: the current time, intensity 3 and
    // tags "[]".
    moodDao.upsert(MoodEntryEntity(
        id = localId, date = obj["date"]?.jsonPrimitive?.longOrNull ?: System.currentTimeMillis(),
        mood = obj["mood"]?.jsonPrimitive?.content ?: "",
        intensity = obj["intensity"]?.jsonPrimitive?.intOrNull ?: 3,
        content = obj["content"]?.jsonPrimitive?.content ?: "",
        voiceTranscript = obj["voiceTranscript"]?.jsonPrimitive?.content,
        tags = obj["tags"]?.jsonPrimitive?.content ?: "[]",
        isSynced = true, remoteId = serverId
    ))
}

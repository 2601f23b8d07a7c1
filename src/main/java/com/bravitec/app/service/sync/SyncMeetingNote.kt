package com.bravitec.app.service.sync

import com.bravitec.app.model.entity.MeetingNoteEntity
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/** 会议笔记同步到本地 Room */
internal suspend fun SyncManager.syncMeetingNote(obj: JsonObject) {
    // Without both localId and id there is no row key or server id, so the record is dropped.
    val localId = obj["localId"]?.jsonPrimitive?.content ?: return
    val serverId = obj["id"]?.jsonPrimitive?.content ?: return
    val entity = meetingNoteDao.getById(localId)
    // A local row still marked unsynced keeps its pending edits instead of taking the server copy.
    if (entity != null && !entity.isSynced) return

    // Absent fields fall back to empty text, zero duration or the current time; summary alone
    // stays null.
    meetingNoteDao.upsert(MeetingNoteEntity(
        id = localId,
        title = obj["title"]?.jsonPrimitive?.content ?: "",
        attendees = obj["attendees"]?.jsonPrimitive?.content ?: "",
        content = obj["content"]?.jsonPrimitive?.content ?: "",
        summary = obj["summary"]?.jsonPrimitive?.contentOrNull,
        duration = obj["duration"]?.jsonPrimitive?.longOrNull ?: 0L,
        rawTranscript = obj["rawTranscript"]?.jsonPrimitive?.content ?: "",
        actionItems = obj["actionItems"]?.jsonPrimitive?.content ?: "",
        createdAt = obj["createdAt"]?.jsonPrimitive?.longOrNull ?: System.currentTimeMillis(),
        updatedAt = obj["updatedAt"]?.jsonPrimitive?.longOrNull ?: System.currentTimeMillis(),
        isSynced = true,
        remoteId = serverId
    ))
}

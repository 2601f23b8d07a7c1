package com.bravitec.app.service.sync

import android.util.Log
import com.bravitec.app.data.local.dao.MeetingNoteDao
import com.bravitec.app.data.local.dao.NoteDao
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.model.entity.MeetingNoteEntity
import com.bravitec.app.model.entity.NoteEntity
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/**
 * Syncs notes and meeting notes with the same flow. Unsynced local rows are pushed first, then
 * remote changes are pulled, and each collection keeps its own cursor.
 */
@Singleton
class SyncManager @Inject constructor(
    private val api: PocketBaseApi,
    private val noteDao: NoteDao,
    private val meetingNoteDao: MeetingNoteDao
) {

    // ── Notes ────────────────────────────────────────────────────────────────

    private suspend fun syncNotes() {
        // Push
        noteDao.getUnsynced().forEach { note ->
            val remoteId = uploadRecord("notes", note.id, note.remoteId, buildJsonObject {
                // Other devices use localId as their primary key on pull, so one note keeps the
                // same id on every device.
                put("localId", note.id)
                put("deviceId", getDeviceId())
                put("userId", api.getUserId())
                put("title", note.title)
                put("content", note.content)
                put("createdAt", note.createdAt)
                put("updatedAt", note.updatedAt)
            })
            // A null remoteId leaves the note unsynced, so the next run uploads it again.
            if (remoteId != null) noteDao.upsert(note.copy(synced = true, remoteId = remoteId))
        }

        // Pull
        pullRemote("notes") { rp ->
            val remoteLocalId = rp["localId"]?.jsonPrimitive?.contentOrNull ?: return@pullRemote
            // Records without a server "updated" value are ignored.
            val remoteUpdated = rp["updated"]?.jsonPrimitive?.content ?: return@pullRemote
            val local = noteDao.getByIdSync(remoteLocalId)

            when {
                // A missing field becomes an empty string, an empty array or 0.
                local == null -> noteDao.upsert(NoteEntity(
                    id = remoteLocalId,
                    title = rp["title"]?.jsonPrimitive?.contentOrNull ?: "",
                    content = rp["content"]?.jsonPrimitive?.contentOrNull ?: "",
                    createdAt = rp["createdAt"]?.jsonPrimitive?.longOrNull ?: 0L,
                    updatedAt = rp["updatedAt"]?.jsonPrimitive?.longOrNull ?: 0L,
                    synced = true,
                    remoteId = rp["id"]?.jsonPrimitive?.contentOrNull
                ))
                remoteUpdated > local.updatedAt.toString() -> noteDao.upsert(local.copy(
                    title = rp["title"]?.jsonPrimitive?.contentOrNull ?: local.title,
                    content = rp["content"]?.jsonPrimitive?.contentOrNull ?: local.content,
                    updatedAt = rp["updatedAt"]?.jsonPrimitive?.longOrNull ?: local.updatedAt,
                    remoteId = rp["id"]?.jsonPrimitive?.contentOrNull
                ))
                else -> noteDao.markSynced(local.id, rp["id"]?.jsonPrimitive?.contentOrNull ?: return@pullRemote)
            }
        }
    }

    // ── Meeting Notes ────────────────────────────────────────────────────────

    private suspend fun syncMeetingNotes() {
        // Push
        meetingNoteDao.getUnsynced().forEach { note ->
            val remoteId = uploadRecord("meeting_notes", note.id, note.remoteId, buildJsonObject {
                put("localId", note.id)
                put("deviceId", getDeviceId())
                put("userId", api.getUserId())
                put("title", note.title)
                put("attendees", note.attendees)
                put("content", note.content)
                // A null summary is sent as "". Another device that pulls it as a new note stores
                // "", not null.
                put("summary", note.summary ?: "")
                put("duration", note.duration)
                put("rawTranscript", note.rawTranscript)
                put("actionItems", note.actionItems)
                put("createdAt", note.createdAt)
                put("updatedAt", note.updatedAt)
            })
            if (remoteId != null) meetingNoteDao.upsert(note.copy(synced = true, remoteId = remoteId))
        }

        // Pull
        pullRemote("meeting_notes") { rp ->
            val remoteLocalId = rp["localId"]?.jsonPrimitive?.contentOrNull ?: return@pullRemote
            val remoteUpdated = rp["updated"]?.jsonPrimitive?.content ?: return@pullRemote
            val local = meetingNoteDao.getByIdSync(remoteLocalId)

            when {
                local == null -> meetingNoteDao.upsert(MeetingNoteEntity(
                    id = remoteLocalId,
                    title = rp["title"]?.jsonPrimitive?.contentOrNull ?: "",
                    attendees = rp["attendees"]?.jsonArray ?: buildJsonArray {},
                    content = rp["content"]?.jsonPrimitive?.contentOrNull ?: "",
                    summary = rp["summary"]?.jsonPrimitive?.contentOrNull,
                    duration = rp["duration"]?.jsonPrimitive?.longOrNull ?: 0L,
                    rawTranscript = rp["rawTranscript"]?.jsonPrimitive?.contentOrNull ?: "",
                    actionItems = rp["actionItems"]?.jsonArray ?: buildJsonArray {},
                    createdAt = rp["createdAt"]?.jsonPrimitive?.longOrNull ?: 0L,
                    updatedAt = rp["updatedAt"]?.jsonPrimitive?.longOrNull ?: 0L,
                    synced = true,
                    remoteId = rp["id"]?.jsonPrimitive?.contentOrNull
                ))
                remoteUpdated > local.updatedAt.toString() -> meetingNoteDao.upsert(local.copy(
                    title = rp["title"]?.jsonPrimitive?.contentOrNull ?: local.title,
                    content = rp["content"]?.jsonPrimitive?.contentOrNull ?: local.content,
                    summary = rp["summary"]?.jsonPrimitive?.contentOrNull ?: local.summary,
                    duration = rp["duration"]?.jsonPrimitive?.longOrNull ?: local.duration,
                    actionItems = rp["actionItems"]?.jsonArray ?: local.actionItems,
                    updatedAt = rp["updatedAt"]?.jsonPrimitive?.longOrNull ?: local.updatedAt,
                    remoteId = rp["id"]?.jsonPrimitive?.contentOrNull
                ))
                else -> meetingNoteDao.markSynced(local.id, rp["id"]?.jsonPrimitive?.contentOrNull ?: return@pullRemote)
            }
        }
    }

    // ── Generic Pull ─────────────────────────────────────────────────────────

    // Helpers
    private suspend fun pullRemote(collection: String, onRecord: suspend (JsonObject) -> Unit) {
        val lastSync = getLastSync(collection)
        // With no stored cursor the filter is null and the whole collection is listed.
        val filter = if (lastSync.isNotBlank()) "updated>'$lastSync'" else null
        try {
            val remoteRecords = api.list(collection, filter)
            // Starting from lastSync keeps the cursor from moving backwards when the batch is
            // empty or older.
            var maxUpdated = lastSync
            remoteRecords.forEach { rp ->
                // Records uploaded by this device are skipped but still advance the sync cursor
                val remoteDeviceId = rp["deviceId"]?.jsonPrimitive?.contentOrNull
                // A record with no deviceId is never equal to this device's id, so it is always
                // applied.
                if (remoteDeviceId != getDeviceId()) {
                    onRecord(rp)
                }
                // A record without "updated" counts as "", which never advances the cursor.
                val remoteUpdated = rp["updated"]?.jsonPrimitive?.content ?: ""
                if (remoteUpdated > maxUpdated) maxUpdated = remoteUpdated
            }
            // The cursor is saved only after every record in the batch is handled. An exception in
            // onRecord skips this line, so the whole batch is fetched again on the next run.
            if (maxUpdated.isNotBlank()) setLastSync(collection, maxUpdated)
        } catch (e: Exception) {
            // Errors are only logged; the caller cannot tell that the pull failed.
            Log.e("SyncManager", "sync error: ${e.message}")
        }
    }

}

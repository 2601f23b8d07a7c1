package com.bravitec.app.service.sync

import com.bravitec.app.data.local.dao.AnniversaryDao
import com.bravitec.app.data.local.dao.IncomeDao
import com.bravitec.app.data.local.dao.MoodDao
import com.bravitec.app.data.remote.PocketBaseApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

@Singleton
class SyncManager @Inject constructor(
    private val api: PocketBaseApi,
    private val incomeDao: IncomeDao,
    private val moodDao: MoodDao,
    private val anniversaryDao: AnniversaryDao,
) {
    // ── Push local → remote, then pull remote → local ──

    private suspend fun syncIncome() {
        val unsynced = incomeDao.getUnsynced()
        for (e in unsynced) {
            val data = buildJsonObject {
                put("localId", e.id)
                put("deviceId", getDeviceId())
                put("userId", api.getUserId())
                put("name", e.name)
                put("amount", e.amount)
                put("payday", e.payday)
                put("icon", e.icon)
            }
            val remoteId = uploadRecord("income_records", e.id, e.remoteId, data)
            // A null remoteId leaves the row unchanged, so getUnsynced returns it again and the
            // upload is retried on the next sync. A returned remoteId is stored so later uploads
            // of this row pass it back to uploadRecord.
            if (remoteId != null) incomeDao.upsert(e.copy(remoteId = remoteId, synced = true))
        }
        // The pull runs only after every unsynced row has been offered for upload.
        pullRemote("income_records") { rec -> incomeRecordHandler(rec) }
    }

    private suspend fun syncMoods() {
        val unsynced = moodDao.getUnsynced()
        for (e in unsynced) {
            val data = buildJsonObject {
                put("localId", e.id)
                put("deviceId", getDeviceId())
                put("userId", api.getUserId())
                put("date", e.date)
                put("mood", e.mood)
                put("intensity", e.intensity)
                put("content", e.content)
                // A null transcript is sent as an empty string, so after a round trip a null and
                // an empty transcript cannot be told apart.
                put("voiceTranscript", e.voiceTranscript ?: "")
                put("tags", e.tags)
            }
            val remoteId = uploadRecord("mood_entries", e.id, e.remoteId, data)
            if (remoteId != null) moodDao.upsert(e.copy(remoteId = remoteId, synced = true))
        }
        pullRemote("mood_entries") { rec -> moodRecordHandler(rec) }
    }

    private suspend fun syncAnniversaries() {
        val unsynced = anniversaryDao.getUnsynced()
        for (e in unsynced) {
            val data = buildJsonObject {
                put("localId", e.id)
                put("deviceId", getDeviceId())
                put("userId", api.getUserId())
                put("title", e.title)
                put("date", e.date)
                put("emoji", e.emoji)
                put("category", e.category)
                // A null note becomes an empty string, as with the mood transcript.
                put("note", e.note ?: "")
                put("reminderEnabled", e.reminderEnabled)
                put("reminderDaysBefore", e.reminderDaysBefore)
            }
            val remoteId = uploadRecord("anniversaries", e.id, e.remoteId, data)
            if (remoteId != null) anniversaryDao.upsert(e.copy(remoteId = remoteId, synced = true))
        }
        pullRemote("anniversaries") { rec -> anniversaryRecordHandler(rec) }
    }

}

/*
 * Room access to meeting_notes: a live list newest first, lookups by id, writes, and sync
 * bookkeeping. After an upload, markSynced records success and the server's id on one row.
 * markAllUnsynced resets every row for a full re-upload.
 */
package com.bravitec.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import com.bravitec.app.model.entity.MeetingNoteEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface MeetingNoteDao {
    @Query("SELECT * FROM meeting_notes ORDER BY createdAt DESC")
    fun getAll(): Flow<List<MeetingNoteEntity>>

    /**
     * getByIdSync below runs the identical query.
     */
    @Query("SELECT * FROM meeting_notes WHERE id = :id")
    suspend fun getById(id: String): MeetingNoteEntity?

    @Query("SELECT * FROM meeting_notes WHERE id = :id")
    suspend fun getByIdSync(id: String): MeetingNoteEntity?

    @Upsert
    suspend fun upsert(entity: MeetingNoteEntity)

    @Delete
    suspend fun delete(entity: MeetingNoteEntity)

    @Query("DELETE FROM meeting_notes WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("SELECT * FROM meeting_notes WHERE isSynced = 0")
    suspend fun getUnsynced(): List<MeetingNoteEntity>

    /**
     * Sets isSynced to 1 and stores remoteId in one statement; an unknown id changes nothing.
     */
    @Query("UPDATE meeting_notes SET isSynced = 1, remoteId = :remoteId WHERE id = :id")
    suspend fun markSynced(id: String, remoteId: String)

    @Query("UPDATE meeting_notes SET isSynced = 0")
    suspend fun markAllUnsynced()
}

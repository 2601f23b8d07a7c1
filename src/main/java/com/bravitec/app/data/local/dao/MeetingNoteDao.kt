package com.bravitec.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import com.bravitec.app.model.entity.MeetingNoteEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface MeetingNoteDao {
    /**
     * Newest meeting first. The list re-emits when meeting_notes changes.
     */
    @Query("SELECT * FROM meeting_notes ORDER BY createdAt DESC")
    fun getAll(): Flow<List<MeetingNoteEntity>>

    @Query("SELECT * FROM meeting_notes WHERE id = :id")
    suspend fun getById(id: String): MeetingNoteEntity?

    @Upsert
    suspend fun upsert(entity: MeetingNoteEntity)

    @Delete
    suspend fun delete(entity: MeetingNoteEntity)

    /**
     * Does nothing if no row has this id.
     */
    @Query("DELETE FROM meeting_notes WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("SELECT * FROM meeting_notes WHERE updatedOnCloud = 0")
    suspend fun getUnsynced(): List<MeetingNoteEntity>

    /**
     * Flags every meeting note for re-upload.
     */
    @Query("UPDATE meeting_notes SET updatedOnCloud = 0")
    suspend fun markAllUnsynced()
}

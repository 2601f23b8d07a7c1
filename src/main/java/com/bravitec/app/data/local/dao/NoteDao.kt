package com.bravitec.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import com.bravitec.app.model.entity.NoteEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface NoteDao {
    /**
     * Pinned notes come first, since a true value sorts as 1 before 0. Within each group, newest
     * comes first.
     */
    @Query("SELECT * FROM notes ORDER BY isPinned DESC, createdAt DESC")
    fun getAll(): Flow<List<NoteEntity>>

    @Query("SELECT * FROM notes WHERE id = :id")
    suspend fun getById(id: String): NoteEntity?

    @Upsert
    suspend fun upsert(entity: NoteEntity)

    @Delete
    suspend fun delete(entity: NoteEntity)

    /**
     * Does nothing if no row has this id.
     */
    @Query("DELETE FROM notes WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("SELECT * FROM notes WHERE updatedOnCloud = 0")
    suspend fun getUnsynced(): List<NoteEntity>

    /**
     * Marks every note unsynced, so the next sync uploads them all.
     */
    @Query("UPDATE notes SET updatedOnCloud = 0")
    suspend fun markAllUnsynced()
}

/*
 * Room access to notes: a live list, lookups by id, writes, and sync bookkeeping. getUnsynced
 * finds pending notes, markSynced records one upload, and markAllUnsynced queues all of them
 * again.
 */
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
     * Newest note first.
     */
    @Query("SELECT * FROM notes ORDER BY createdAt DESC")
    fun getAll(): Flow<List<NoteEntity>>

    @Query("SELECT * FROM notes WHERE id = :id")
    suspend fun getById(id: String): NoteEntity?

    @Query("SELECT * FROM notes WHERE id = :id")
    suspend fun getByIdSync(id: String): NoteEntity?

    @Upsert
    suspend fun upsert(entity: NoteEntity)

    @Delete
    suspend fun delete(entity: NoteEntity)

    @Query("DELETE FROM notes WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("SELECT * FROM notes WHERE isSynced = 0")
    suspend fun getUnsynced(): List<NoteEntity>

    /**
     * Sets isSynced to 1 and saves the server's remoteId together; does nothing if the id is
     * unknown.
     */
    @Query("UPDATE notes SET isSynced = 1, remoteId = :remoteId WHERE id = :id")
    suspend fun markSynced(id: String, remoteId: String)

    @Query("UPDATE notes SET isSynced = 0")
    suspend fun markAllUnsynced()
}

/*
 * Room access to mood_entries: live lists newest date first, either all entries or filtered by an
 * exact mood string. It also offers a lookup, writes and the isSynced sync queries.
 */
package com.bravitec.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import com.bravitec.app.model.entity.MoodEntryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface MoodDao {
    @Query("SELECT * FROM mood_entries ORDER BY date DESC")
    fun getAll(): Flow<List<MoodEntryEntity>>

    @Query("SELECT * FROM mood_entries WHERE id = :id")
    suspend fun getById(id: String): MoodEntryEntity?

    @Query("SELECT * FROM mood_entries WHERE mood = :mood ORDER BY date DESC")
    fun getByMood(mood: String): Flow<List<MoodEntryEntity>>

    @Upsert
    suspend fun upsert(entity: MoodEntryEntity)

    @Delete
    suspend fun delete(entity: MoodEntryEntity)

    @Query("DELETE FROM mood_entries WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * Entries with isSynced 0, meaning changed here and not yet uploaded.
     */
    @Query("SELECT * FROM mood_entries WHERE isSynced = 0")
    suspend fun getUnsynced(): List<MoodEntryEntity>

    /**
     * Flags every entry for re-upload.
     */
    @Query("UPDATE mood_entries SET isSynced = 0")
    suspend fun markAllUnsynced()
}

/*
 * Room queries for the anniversary_dates table. It offers live Flow lists that re-emit on every
 * change, one-shot suspend reads, key lookups and writes. upsert inserts or updates by primary
 * key. getUnsynced and markAllUnsynced decide which rows the sync pass uploads.
 */
package com.bravitec.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import com.bravitec.app.model.entity.AnniversaryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface AnniversaryDao {
    /**
     * Earliest date comes first. The Flow emits again whenever the table changes.
     */
    @Query("SELECT * FROM anniversary_dates ORDER BY date ASC")
    fun getAll(): Flow<List<AnniversaryEntity>>

    /**
     * Same order as getAll, but returns one snapshot and completes instead of observing.
     */
    @Query("SELECT * FROM anniversary_dates ORDER BY date ASC")
    suspend fun getAllOnce(): List<AnniversaryEntity>

    /**
     * Exact match on category, so a category no row uses yields an empty list.
     */
    @Query("SELECT * FROM anniversary_dates WHERE category = :category ORDER BY date ASC")
    fun getByCategory(category: String): Flow<List<AnniversaryEntity>>

    /**
     * Null when no row has this id.
     */
    @Query("SELECT * FROM anniversary_dates WHERE id = :id")
    suspend fun getById(id: String): AnniversaryEntity?

    @Upsert
    suspend fun upsert(entity: AnniversaryEntity)

    @Delete
    suspend fun delete(entity: AnniversaryEntity)

    @Query("DELETE FROM anniversary_dates WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * isSynced = 0 marks rows changed locally but not yet uploaded.
     */
    @Query("SELECT * FROM anniversary_dates WHERE isSynced = 0")
    suspend fun getUnsynced(): List<AnniversaryEntity>

    /**
     * Flags every row, so the next getUnsynced returns the whole table.
     */
    @Query("UPDATE anniversary_dates SET isSynced = 0")
    suspend fun markAllUnsynced()
}

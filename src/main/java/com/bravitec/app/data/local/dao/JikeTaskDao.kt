/*
 * Room access to jike_tasks: the same rows, latest time first, as a live Flow or a one-shot list,
 * plus lookups, writes and the isSynced sync queries.
 */
package com.bravitec.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import com.bravitec.app.model.entity.JikeTaskEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface JikeTaskDao {
    /**
     * Latest time first, as a live list.
     */
    @Query("SELECT * FROM jike_tasks ORDER BY time DESC")
    fun getAll(): Flow<List<JikeTaskEntity>>

    /**
     * One snapshot in the same order as getAll, for callers that need the list once.
     */
    @Query("SELECT * FROM jike_tasks ORDER BY time DESC")
    suspend fun getAllOnce(): List<JikeTaskEntity>

    @Query("SELECT * FROM jike_tasks WHERE id = :id")
    suspend fun getById(id: String): JikeTaskEntity?

    @Upsert
    suspend fun upsert(entity: JikeTaskEntity)

    @Delete
    suspend fun delete(entity: JikeTaskEntity)

    @Query("DELETE FROM jike_tasks WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("SELECT * FROM jike_tasks WHERE isSynced = 0")
    suspend fun getUnsynced(): List<JikeTaskEntity>

    /**
     * Flags every task unsynced, so getUnsynced returns the whole table.
     */
    @Query("UPDATE jike_tasks SET isSynced = 0")
    suspend fun markAllUnsynced()
}

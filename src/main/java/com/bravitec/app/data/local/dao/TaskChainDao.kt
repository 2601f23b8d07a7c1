/*
 * Room access to ob_task_chains: every chain, or only those not done, as live lists newest first,
 * plus a lookup, writes and the unsynced query. getActive compares statusRaw with the exact text
 * 'done', so any other value counts as active. A row whose statusRaw is NULL would fail the !=
 * test and be left out of the active list.
 */
package com.bravitec.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import com.bravitec.app.model.entity.OBTaskChainEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface TaskChainDao {
    /**
     * Every chain, including those with statusRaw 'done', newest first.
     */
    @Query("SELECT * FROM ob_task_chains ORDER BY createdAt DESC")
    fun getAll(): Flow<List<OBTaskChainEntity>>

    @Query("SELECT * FROM ob_task_chains WHERE id = :id")
    suspend fun getById(id: String): OBTaskChainEntity?

    @Query("SELECT * FROM ob_task_chains WHERE statusRaw != 'done' ORDER BY createdAt DESC")
    fun getActive(): Flow<List<OBTaskChainEntity>>

    @Upsert
    suspend fun upsert(entity: OBTaskChainEntity)

    @Delete
    suspend fun delete(entity: OBTaskChainEntity)

    @Query("DELETE FROM ob_task_chains WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * Chains with isSynced 0, which are still waiting to be uploaded.
     */
    @Query("SELECT * FROM ob_task_chains WHERE isSynced = 0")
    suspend fun getUnsynced(): List<OBTaskChainEntity>
}

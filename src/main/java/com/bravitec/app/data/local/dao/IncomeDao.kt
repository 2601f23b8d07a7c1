/*
 * Room access to income_records: a live list by payday, lookup by id, upsert and delete, and the
 * isSynced queries that a sync pass reads and resets.
 */
package com.bravitec.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import com.bravitec.app.model.entity.IncomeRecordEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface IncomeDao {
    /**
     * Latest payday first. The list re-emits when income_records changes.
     */
    @Query("SELECT * FROM income_records ORDER BY payday DESC")
    fun getAll(): Flow<List<IncomeRecordEntity>>

    /**
     * Null when no record has this id.
     */
    @Query("SELECT * FROM income_records WHERE id = :id")
    suspend fun getById(id: String): IncomeRecordEntity?

    @Upsert
    suspend fun upsert(entity: IncomeRecordEntity)

    @Delete
    suspend fun delete(entity: IncomeRecordEntity)

    @Query("DELETE FROM income_records WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("SELECT * FROM income_records WHERE isSynced = 0")
    suspend fun getUnsynced(): List<IncomeRecordEntity>

    /**
     * Marks every record unsynced, so all of them are uploaded again.
     */
    @Query("UPDATE income_records SET isSynced = 0")
    suspend fun markAllUnsynced()
}

/*
 * Room access to loan_records: a live list, lookups by local id or remoteId, writes, and the
 * isSynced queries a sync pass uses. getByRemoteId returns null when no local row carries that
 * remote id.
 */
package com.bravitec.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import com.bravitec.app.model.entity.LoanRecordEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface LoanDao {
    /**
     * Latest nextPaymentDate first. The list re-emits on table changes.
     */
    @Query("SELECT * FROM loan_records ORDER BY nextPaymentDate DESC")
    fun getAll(): Flow<List<LoanRecordEntity>>

    @Query("SELECT * FROM loan_records WHERE id = :id")
    suspend fun getById(id: String): LoanRecordEntity?

    @Query("SELECT * FROM loan_records WHERE remoteId = :remoteId")
    suspend fun getByRemoteId(remoteId: String): LoanRecordEntity?

    @Upsert
    suspend fun upsert(entity: LoanRecordEntity)

    /**
     * Deletes by the entity's primary key; a row that no longer exists is ignored.
     */
    @Delete
    suspend fun delete(entity: LoanRecordEntity)

    @Query("DELETE FROM loan_records WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("SELECT * FROM loan_records WHERE isSynced = 0")
    suspend fun getUnsynced(): List<LoanRecordEntity>

    /**
     * Flags every loan unsynced, so all of them are sent again.
     */
    @Query("UPDATE loan_records SET isSynced = 0")
    suspend fun markAllUnsynced()
}

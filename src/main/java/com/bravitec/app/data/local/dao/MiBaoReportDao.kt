/*
 * Room access to mibao_reports: the latest report as a live value, a date window, the full list,
 * writes and sync flags. The date-range query includes both ends and returns oldest first.
 * markAllUnsynced also clears remoteId, so rows are treated as never uploaded.
 */
package com.bravitec.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bravitec.app.model.entity.MiBaoReportEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface MiBaoReportDao {
    /**
     * Emits null while the table is empty, and a new value whenever the table changes.
     */
    @Query("SELECT * FROM mibao_reports ORDER BY date DESC LIMIT 1")
    fun getLatest(): Flow<MiBaoReportEntity?>

    @Query("SELECT * FROM mibao_reports WHERE id = :id")
    suspend fun getById(id: String): MiBaoReportEntity?

    @Query("SELECT * FROM mibao_reports WHERE date >= :from AND date <= :to ORDER BY date ASC")
    suspend fun getByDateRange(from: Long, to: Long): List<MiBaoReportEntity>

    @Query("SELECT * FROM mibao_reports ORDER BY date DESC")
    fun getAll(): Flow<List<MiBaoReportEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: MiBaoReportEntity)

    @Delete
    suspend fun delete(entity: MiBaoReportEntity)

    @Query("DELETE FROM mibao_reports WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("SELECT * FROM mibao_reports WHERE isSynced = 0")
    suspend fun getUnsynced(): List<MiBaoReportEntity>

    /**
     * Marks every report unsynced and clears its remoteId, so all are pushed again.
     */
    @Query("UPDATE mibao_reports SET isSynced = 0, remoteId = null")
    suspend fun markAllUnsynced()
}

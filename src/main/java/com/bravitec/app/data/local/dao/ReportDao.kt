/*
 * Room access to ob_reports: a live list newest first, lookups by id or by linked message, writes,
 * and the unsynced query. getByMessageId returns a single report. If several rows share a
 * linkedMessageID, Room returns the first one the query yields, and null if there is none.
 */
package com.bravitec.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import com.bravitec.app.model.entity.OBReportEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ReportDao {
    @Query("SELECT * FROM ob_reports ORDER BY createdAt DESC")
    fun getAll(): Flow<List<OBReportEntity>>

    @Query("SELECT * FROM ob_reports WHERE id = :id")
    suspend fun getById(id: String): OBReportEntity?

    @Query("SELECT * FROM ob_reports WHERE linkedMessageID = :messageId")
    suspend fun getByMessageId(messageId: String): OBReportEntity?

    @Upsert
    suspend fun upsert(entity: OBReportEntity)

    @Delete
    suspend fun delete(entity: OBReportEntity)

    @Query("DELETE FROM ob_reports WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * Reports with isSynced = 0, meaning changed locally and not yet uploaded.
     */
    @Query("SELECT * FROM ob_reports WHERE isSynced = 0")
    suspend fun getUnsynced(): List<OBReportEntity>
}

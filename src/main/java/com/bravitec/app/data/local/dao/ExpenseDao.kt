/*
 * Room access to daily_expenses: live and one-shot lists newest date first, a date-range filter,
 * lookups, single and batch writes, and the isSynced queries for uploading.
 */
package com.bravitec.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import com.bravitec.app.model.entity.DailyExpenseEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ExpenseDao {
    @Query("SELECT * FROM daily_expenses ORDER BY date DESC")
    fun getAll(): Flow<List<DailyExpenseEntity>>

    /**
     * One snapshot of the same list that getAll observes.
     */
    @Query("SELECT * FROM daily_expenses ORDER BY date DESC")
    suspend fun getAllOnce(): List<DailyExpenseEntity>

    /**
     * BETWEEN includes both ends: with startDate 100 and endDate 200, rows dated 100 and 200 are
     * returned. If startDate is greater than endDate, the list is empty.
     */
    @Query("SELECT * FROM daily_expenses WHERE date BETWEEN :startDate AND :endDate ORDER BY date DESC")
    fun getByDateRange(startDate: Long, endDate: Long): Flow<List<DailyExpenseEntity>>

    @Query("SELECT * FROM daily_expenses WHERE id = :id")
    suspend fun getById(id: String): DailyExpenseEntity?

    @Upsert
    suspend fun upsert(entity: DailyExpenseEntity)

    /**
     * Insert-or-update for each entity in the list, keyed by primary key.
     */
    @Upsert
    suspend fun upsertAll(entities: List<DailyExpenseEntity>)

    @Delete
    suspend fun delete(entity: DailyExpenseEntity)

    @Query("DELETE FROM daily_expenses WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("SELECT * FROM daily_expenses WHERE isSynced = 0")
    suspend fun getUnsynced(): List<DailyExpenseEntity>

    /**
     * Resets isSynced on every expense, so all of them are uploaded again.
     */
    @Query("UPDATE daily_expenses SET isSynced = 0")
    suspend fun markAllUnsynced()
}

/*
 * Reads and writes the vault_items table through Room. It offers two observable lists ordered by
 * most recent updatedAt, one-shot lookups and writes, and an isSynced flag that picks out rows
 * still to be uploaded.
 */
package com.bravitec.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bravitec.app.model.entity.VaultItemEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface VaultItemDao {
    @Query("SELECT * FROM vault_items ORDER BY updatedAt DESC")
    fun getAll(): Flow<List<VaultItemEntity>>

    /**
     * Category is matched exactly. Like getAll, the returned Flow emits again after each write to
     * vault_items.
     */
    @Query("SELECT * FROM vault_items WHERE category = :category ORDER BY updatedAt DESC")
    fun getByCategory(category: String): Flow<List<VaultItemEntity>>

    @Query("SELECT * FROM vault_items WHERE id = :id")
    suspend fun getById(id: String): VaultItemEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: VaultItemEntity)

    @Delete
    suspend fun delete(entity: VaultItemEntity)

    @Query("DELETE FROM vault_items WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * A failed upload leaves isSynced = 0, so it is retried on the next sync.
     */
    @Query("SELECT * FROM vault_items WHERE isSynced = 0")
    suspend fun getUnsynced(): List<VaultItemEntity>

    /**
     * Clears the flag on every row at once, so the next getUnsynced call returns the whole table.
     */
    @Query("UPDATE vault_items SET isSynced = 0")
    suspend fun markAllUnsynced()
}

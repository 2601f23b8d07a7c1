package com.bravitec.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bravitec.app.model.entity.WishlistItemEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface WishlistDao {
    /**
     * Highest priority first; items with equal priority come back in no fixed order.
     */
    @Query("SELECT * FROM wishlist_items ORDER BY priority DESC")
    fun getAll(): Flow<List<WishlistItemEntity>>

    @Query("SELECT * FROM wishlist_items WHERE id = :id")
    suspend fun getById(id: String): WishlistItemEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: WishlistItemEntity)

    @Delete
    suspend fun delete(entity: WishlistItemEntity)

    @Query("DELETE FROM wishlist_items WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * PENDING and FAILED rows are both picked up, so failures are retried.
     */
    @Query("SELECT * FROM wishlist_items WHERE syncStatus IN ('PENDING', 'FAILED')")
    suspend fun getUnsynced(): List<WishlistItemEntity>

    /**
     * Resets every row, forcing a full re-upload.
     */
    @Query("UPDATE wishlist_items SET syncStatus = 'PENDING'")
    suspend fun markAllUnsynced()
}

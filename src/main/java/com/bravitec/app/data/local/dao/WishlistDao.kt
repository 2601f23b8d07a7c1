/*
 * Reads and writes the wishlist_items table through Room. Besides lookup by local id, it can find
 * a row by remoteId, and rows with isSynced = 0 are the ones still to be uploaded.
 */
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
     * Newest addedDate first; items with equal addedDate come back in no fixed order.
     */
    @Query("SELECT * FROM wishlist_items ORDER BY addedDate DESC")
    fun getAll(): Flow<List<WishlistItemEntity>>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM wishlist_items WHERE id = :id")
    suspend fun getById(id: String): WishlistItemEntity?

    @Query("SELECT * FROM wishlist_items WHERE remoteId = :remoteId")
    suspend fun getByRemoteId(remoteId: String): WishlistItemEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: WishlistItemEntity)

    @Delete
    suspend fun delete(entity: WishlistItemEntity)

    @Query("DELETE FROM wishlist_items WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * A failed upload leaves isSynced = 0, so failures are retried.
     */
    @Query("SELECT * FROM wishlist_items WHERE isSynced = 0")
    suspend fun getUnsynced(): List<WishlistItemEntity>

    /**
     * Resets isSynced on every row, so the next getUnsynced call returns all wishlist items.
     */
    @Query("UPDATE wishlist_items SET isSynced = 0")
    suspend fun markAllUnsynced()
}

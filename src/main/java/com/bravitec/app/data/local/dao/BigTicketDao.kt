/*
 * Room access to big_ticket_items: a live list by purchase date, lookups by local id or remoteId,
 * writes, and the isSynced queries used when syncing.
 */
package com.bravitec.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import com.bravitec.app.model.entity.BigTicketItemEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface BigTicketDao {
    /**
     * Newest purchaseDate first; the list re-emits when the table changes.
     */
    @Query("SELECT * FROM big_ticket_items ORDER BY purchaseDate DESC")
    fun getAll(): Flow<List<BigTicketItemEntity>>

    @Query("SELECT * FROM big_ticket_items WHERE id = :id")
    suspend fun getById(id: String): BigTicketItemEntity?

    @Query("SELECT * FROM big_ticket_items WHERE remoteId = :remoteId")
    suspend fun getByRemoteId(remoteId: String): BigTicketItemEntity?

    @Upsert
    suspend fun upsert(entity: BigTicketItemEntity)

    /**
     * Room matches the row by the entity's primary key, so the other field values do not matter.
     */
    @Delete
    suspend fun delete(entity: BigTicketItemEntity)

    @Query("DELETE FROM big_ticket_items WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("SELECT * FROM big_ticket_items WHERE isSynced = 0")
    suspend fun getUnsynced(): List<BigTicketItemEntity>

    /**
     * Flags every item, so getUnsynced returns all of them next time.
     */
    @Query("UPDATE big_ticket_items SET isSynced = 0")
    suspend fun markAllUnsynced()
}

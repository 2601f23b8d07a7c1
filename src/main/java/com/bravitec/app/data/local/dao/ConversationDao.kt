/*
 * Room access to ob_conversations: a live list, a lookup by id, single and batch upserts, deletes,
 * and the isSynced flag queries used for syncing.
 */
package com.bravitec.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import com.bravitec.app.model.entity.OBConversationEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ConversationDao {
    /**
     * Least recently updated first, unlike most lists in these DAOs.
     */
    @Query("SELECT * FROM ob_conversations ORDER BY updatedAt ASC")
    fun getAll(): Flow<List<OBConversationEntity>>

    @Query("SELECT * FROM ob_conversations WHERE id = :id")
    suspend fun getById(id: String): OBConversationEntity?

    @Upsert
    suspend fun upsert(entity: OBConversationEntity)

    /**
     * Room applies the whole list in one transaction, so every conversation is written or none is.
     */
    @Upsert
    suspend fun upsertAll(entities: List<OBConversationEntity>)

    @Delete
    suspend fun delete(entity: OBConversationEntity)

    @Query("DELETE FROM ob_conversations WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("SELECT * FROM ob_conversations WHERE isSynced = 0")
    suspend fun getUnsynced(): List<OBConversationEntity>

    /**
     * Resets every conversation to unsynced, so getUnsynced returns all of them.
     */
    @Query("UPDATE ob_conversations SET isSynced = 0")
    suspend fun markAllUnsynced()
}

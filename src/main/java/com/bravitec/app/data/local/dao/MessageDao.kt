/*
 * Room access to ob_messages: recent-message windows, per-conversation threads, writes, sync flags
 * and age-based cleanup. The archive, delete-archived and delete-before queries all compare
 * timestamp with a strict less-than. A message whose timestamp equals the cutoff is therefore
 * kept. deleteAll and markAllUnsynced touch every row, whatever its conversation.
 */
package com.bravitec.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import com.bravitec.app.model.entity.OBMessageEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface MessageDao {
    /**
     * Newest first and capped at limit, so a caller showing messages oldest first must reverse the
     * list. With 30 messages and the default of 20, the 10 oldest are left out.
     */
    @Query("SELECT * FROM ob_messages ORDER BY timestamp DESC LIMIT :limit")
    fun getRecent(limit: Int = 20): Flow<List<OBMessageEntity>>

    /**
     * Same query as getRecent, read once, with a larger default of 50.
     */
    @Query("SELECT * FROM ob_messages ORDER BY timestamp DESC LIMIT :limit")
    suspend fun getRecentOnce(limit: Int = 50): List<OBMessageEntity>

    @Query("SELECT * FROM ob_messages WHERE id = :id")
    suspend fun getById(id: String): OBMessageEntity?

    @Query("SELECT * FROM ob_messages WHERE conversationID = :conversationId ORDER BY timestamp ASC")
    fun getByConversation(conversationId: String): Flow<List<OBMessageEntity>>

    @Upsert
    suspend fun upsert(entity: OBMessageEntity)

    @Upsert
    suspend fun upsertAll(entities: List<OBMessageEntity>)

    @Delete
    suspend fun delete(entity: OBMessageEntity)

    @Query("DELETE FROM ob_messages WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("DELETE FROM ob_messages")
    suspend fun deleteAll()

    @Query("SELECT * FROM ob_messages WHERE isSynced = 0")
    suspend fun getUnsynced(): List<OBMessageEntity>

    @Query("UPDATE ob_messages SET isSynced = 0")
    suspend fun markAllUnsynced()

    // 将早于指定时间戳的消息标记为 isArchived=1
    @Query("UPDATE ob_messages SET isArchived = 1 WHERE timestamp < :beforeTimestamp")
    suspend fun archiveBefore(beforeTimestamp: Long)

    // 删除所有已归档消息
    @Query("DELETE FROM ob_messages WHERE isArchived = 1")
    suspend fun deleteArchived()

    // 删除早于指定时间戳的消息
    @Query("DELETE FROM ob_messages WHERE timestamp < :before")
    suspend fun deleteBefore(before: Long)
}

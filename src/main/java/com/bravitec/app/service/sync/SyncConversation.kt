/*
 * Merges one conversation record from the server into the local database. Rows with unsynced local
 * edits are skipped, and the result is stored as synced with the server id.
 */
package com.bravitec.app.service.sync

import com.bravitec.app.model.entity.OBConversationEntity
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * 处理从服务端收到的 Conversation 同步数据。
 * 将远程会话的标题、类型和时间戳合并到本地数据库，缺失字段沿用本地已有值。
 */
internal suspend fun SyncManager.syncConversation(obj: JsonObject) {
    val localId = obj["localId"]?.jsonPrimitive?.content ?: return
    val serverId = obj["id"]?.jsonPrimitive?.content ?: return

    val existing = conversationDao.getById(localId)
    // 仅当本地未修改过该会话时才更新（标记 isSynced）
    if (existing != null && !existing.isSynced) return

    conversationDao.upsert(
        OBConversationEntity(
            id = localId,
            title = obj["title"]?.jsonPrimitive?.content ?: existing?.title ?: "",
            agentType = obj["agentType"]?.jsonPrimitive?.content ?: existing?.agentType ?: "jike",
            updatedAt = obj["updatedAt"]?.jsonPrimitive?.longOrNull ?: existing?.updatedAt ?: System.currentTimeMillis(),
            isSynced = true,
            remoteId = serverId
        )
    )
}

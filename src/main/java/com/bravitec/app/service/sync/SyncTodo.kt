package com.bravitec.app.service.sync

import com.bravitec.app.model.entity.TodoItemEntity
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Rows are keyed by localId. The server's id is stored as remoteId and is not used as the key.
 */
internal suspend fun SyncManager.syncTodo(obj: JsonObject) {
    val localId  = obj["localId"]?.jsonPrimitive?.content ?: return
    val serverId = obj["id"]?.jsonPrimitive?.content ?: return
    val existing = todoDao.getById(localId)
    // Unsynced local changes are not overwritten by the server copy
    if (existing != null && !existing.isSynced) return
    // Absent fields default to not done, priority 2 and creation time now. dueDate, category and
    // location stay null, and so do the 0 and "" that the push sends for them.
    todoDao.upsert(TodoItemEntity(
        id = localId, title = obj["title"]?.jsonPrimitive?.content ?: "",
        content = obj["content"]?.jsonPrimitive?.content ?: "",
        isDone = obj["isDone"]?.jsonPrimitive?.booleanOrNull ?: false,
        dueDate = obj["dueDate"]?.jsonPrimitive?.longOrNull?.takeIf { it > 0 },
        createdAt = obj["createdAt"]?.jsonPrimitive?.longOrNull ?: System.currentTimeMillis(),
        priority = obj["priority"]?.jsonPrimitive?.intOrNull ?: 2,
        category = obj["category"]?.jsonPrimitive?.content?.ifEmpty { null },
        location = obj["location"]?.jsonPrimitive?.content?.ifEmpty { null },
        isSynced = true, remoteId = serverId
    ))
}

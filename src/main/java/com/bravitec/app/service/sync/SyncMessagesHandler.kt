/*
 * Applies one message record from the server to the local message store, merging it with any local
 * copy of that message. Records that lack either id are skipped. A local row that still has
 * unsynced changes is left as it is. Otherwise the handler writes a row marked as synced that
 * carries the server id. Any field missing from the JSON keeps the existing row's value, or else a
 * fixed default.
 */
package com.bravitec.app.service.sync

import com.bravitec.app.model.entity.OBMessageEntity
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

internal class SyncMessagesHandler(private val manager: SyncManager) : suspend (JsonObject) -> Unit {
    override suspend fun invoke(obj: JsonObject) {

        // Both ids are required, and a record lacking either is dropped without notice. The row is
        // keyed by localId, and serverId is stored as remoteId.
        val localId = obj["localId"]?.jsonPrimitive?.content ?: return
        val serverId = obj["id"]?.jsonPrimitive?.content ?: return

        val existing = manager.messageDao.getById(localId)
        // Local changes that have not been pushed yet win over the server copy
        if (existing != null && !existing.isSynced) return

        // Each field takes the JSON value first, then the existing row's value, then a default.
        // For example, a missing "sequence" with an existing sequence of 7 keeps 7, and with no
        // existing row it becomes 0. A value that cannot be parsed also falls back this way,
        // because the OrNull accessors return null for it.
        val entity = OBMessageEntity(
            id = localId,
            content = obj["content"]?.jsonPrimitive?.content ?: existing?.content ?: "",
            timestamp = obj["timestamp"]?.jsonPrimitive?.longOrNull ?: existing?.timestamp
                ?: 0L,
            isFromUser = obj["isFromUser"]?.jsonPrimitive?.booleanOrNull
                ?: existing?.isFromUser ?: true,
            sourceRaw = obj["sourceRaw"]?.jsonPrimitive?.content ?: existing?.sourceRaw ?: "",
            isHidden = obj["isHidden"]?.jsonPrimitive?.booleanOrNull ?: existing?.isHidden
                ?: false,
            sequence = obj["sequence"]?.jsonPrimitive?.intOrNull ?: existing?.sequence ?: 0,
            conversationID = obj["conversationID"]?.jsonPrimitive?.content
                ?: existing?.conversationID,
            isArchived = obj["isArchived"]?.jsonPrimitive?.booleanOrNull ?: existing?.isArchived
                ?: false,
            fileName = obj["fileName"]?.jsonPrimitive?.content ?: existing?.fileName,
            fileMimeType = obj["fileMimeType"]?.jsonPrimitive?.content
                ?: existing?.fileMimeType,
            fileSize = obj["fileSize"]?.jsonPrimitive?.intOrNull ?: existing?.fileSize ?: 0,
            isSynced = true,
            remoteId = serverId,
        )
        // Storing the row with isSynced true lets later server records overwrite it, since only
        // unsynced rows are skipped above.
        manager.messageDao.upsert(entity)
    }
}

package com.bravitec.app.service.chat

import com.bravitec.app.model.domain.ChatMessage
import com.bravitec.app.model.entity.OBMessageEntity

/**
 * The inverse of toChatMessage below; the entity's timestamp takes createdAt, still in
 * milliseconds.
 */
private fun ChatMessage.toEntity() = com.bravitec.app.model.entity.OBMessageEntity(
    id = id, content = text, isFromUser = isUser, sourceRaw = source,
    isHidden = isHidden, sequence = sequence, timestamp = createdAt,
    fileName = fileName, fileMimeType = fileMimeType, fileSize = fileSize, fileReportID = fileReportID
)

/**
 * createdAt keeps epoch milliseconds while timestamp becomes seconds as a Double, e.g. 1500 ms
 * gives 1.5.
 */
private fun OBMessageEntity.toChatMessage() = ChatMessage(
    id = id, isUser = isFromUser, text = content, source = sourceRaw,
    isHidden = isHidden, createdAt = timestamp, sequence = sequence,
    timestamp = timestamp / 1000.0, fileName = fileName, fileMimeType = fileMimeType,
    fileSize = fileSize, fileReportID = fileReportID
)

/*
 * Defines the Room row stored in table "ob_messages" for one message, where only id, content,
 * timestamp, flags, sequence and fileSize are non-null.
 */
package com.bravitec.app.model.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Defaults run per construction, so each instance built without an id gets a fresh random UUID key
 * and the current millisecond time.
 */
@Entity(tableName = "ob_messages")
data class OBMessageEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val content: String = "",
    val timestamp: Long = System.currentTimeMillis(),
    val isFromUser: Boolean = false,
    val sourceRaw: String = "android",
    val isHidden: Boolean = false,
    val sequence: Int = 0,
    val conversationID: String? = null,
    val processingStatus: String? = null,
    val modelID: String? = null,
    val routePath: String? = null,
    val modifiedAt: Long? = null,
    val fileName: String? = null,
    val fileMimeType: String? = null,
    val fileReportID: String? = null,
    val fileSize: Int = 0,
    val isArchived: Boolean = false,
    val isSynced: Boolean = false,
    val remoteId: String? = null
)

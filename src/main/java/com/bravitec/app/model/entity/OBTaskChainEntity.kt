/*
 * Room row for table ob_task_chains: a user's input with status and priority as raw strings
 * defaulting to pending and normal, creation and optional completion times, sub-tasks kept as a
 * JSON string defaulting to an empty array, device fields and sync state.
 */
package com.bravitec.app.model.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "ob_task_chains")
data class OBTaskChainEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val userInput: String = "",
    val statusRaw: String = "pending",
    val priorityRaw: String = "normal",
    val createdAt: Long = System.currentTimeMillis(),
    val completedAt: Long? = null,
    val linkedMessageID: String? = null,
    val linkedConversationID: String? = null,
    val subTasksJSON: String = "[]",
    val targetDeviceIdentifier: String? = null,
    val sourceDevice: String? = null,
    // 同步状态
    val isSynced: Boolean = false,
    val remoteId: String? = null
)

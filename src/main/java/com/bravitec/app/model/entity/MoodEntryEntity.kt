/*
 * Stores one mood log per Room row with sync fields; tags hold JSON array text, intensity defaults
 * to 3, and each instance built without an id gets its own random UUID key.
 */
package com.bravitec.app.model.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "mood_entries")
data class MoodEntryEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val date: Long = System.currentTimeMillis(),
    val mood: String = "",
    val intensity: Int = 3,          // 情绪强度
    val content: String = "",         // 记录内容
    val voiceTranscript: String? = null,
    val tags: String = "[]",          // JSON数组
    val isSynced: Boolean = false,
    val remoteId: String? = null
)

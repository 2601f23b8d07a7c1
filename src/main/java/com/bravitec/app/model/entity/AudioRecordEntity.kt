package com.bravitec.app.model.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "audio_records")
data class AudioRecordEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val filePath: String = "",
    val createdAt: Long = System.currentTimeMillis(),
    val isSynced: Boolean = false,
    val remoteId: String? = null
)

/*
 * Describes one Room row in the jike_tasks table: a task with a title, time, prompt and repeat
 * mode, plus sync state.
 */
package com.bravitec.app.model.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Each new instance gets a random UUID string as its key, while copy() keeps the same id; time
 * defaults to now in epoch milliseconds.
 */
@Entity(tableName = "jike_tasks")
data class JikeTaskEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val title: String = "",
    val time: Long = System.currentTimeMillis(),
    val prompt: String = "",
    val repeatMode: String = "ONCE",
    val isSynced: Boolean = false,
    val remoteId: String? = null
)

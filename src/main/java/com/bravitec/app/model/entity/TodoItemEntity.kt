package com.bravitec.app.model.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "todo_items")
data class TodoItemEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val title: String = "",
    val content: String = "",
    val isDone: Boolean = false,
    val dueDate: Long? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val calendarEventID: String? = null,
    val needsSync: Boolean = false,
    val location: String? = null,
    val agentSource: String? = null,
    val category: String? = null,
    val priority: Int = 2,
    val isSynced: Boolean = false,
    val remoteId: String? = null
) {
    /**
     * True only for an unfinished item whose due date is set and already past. It is recomputed
     * against the clock on each read.
     */
    val isOverdue: Boolean get() = dueDate != null && !isDone && dueDate < System.currentTimeMillis()
}

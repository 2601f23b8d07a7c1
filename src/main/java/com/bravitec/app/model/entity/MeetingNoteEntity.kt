/*
 * Describes one Room row in the meeting_notes table: a meeting's attendees, content, transcript,
 * action items, duration, optional summary and audio path, timestamps and sync state.
 */
package com.bravitec.app.model.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * A null summary or audioPath means none exists; createdAt and updatedAt each read the clock
 * separately and can differ slightly, and copy() keeps the old updatedAt unless a new one is
 * passed.
 */
@Entity(tableName = "meeting_notes")
data class MeetingNoteEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val title: String = "",
    val attendees: String = "",
    val content: String = "",
    val summary: String? = null,
    val duration: Long = 0L,
    val rawTranscript: String = "",
    val actionItems: String = "",
    val audioPath: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val isSynced: Boolean = false,
    val remoteId: String? = null
)

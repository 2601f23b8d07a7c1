/*
 * Holds one calendar event as a serializable value, with a default for every field.
 */
package com.bravitec.app.model.domain

import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Each instance built or decoded without an id gets a new random UUID string.
 */
@Serializable
data class CalendarEventSnapshot(
    val id: String = UUID.randomUUID().toString(),
    val title: String = "",
    val startTime: Long = 0,
    val endTime: Long = 0,
    val location: String? = null
)

/*
 * Serializable to-do record whose defaults fill in absent fields.
 */
package com.bravitec.app.model.domain

import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class TodoSnapshot(
    val id: String = UUID.randomUUID().toString(),
    val title: String = "",
    val priority: Int = 2,
    val dueDate: Long? = null
)

/*
 * Serializable tool entry in which every field has a default. Any instance built or decoded
 * without an id gets a new random UUID.
 */
package com.bravitec.app.model.domain

import com.bravitec.app.model.enums.ModelTier
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class AppTool(
    val id: String = UUID.randomUUID().toString(),
    val name: String = "",
    val iconName: String = "",
    val tier: ModelTier = ModelTier.LOCAL,
    val isHighSecurity: Boolean = false
)

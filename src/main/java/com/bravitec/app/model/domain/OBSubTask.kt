/*
 * Immutable serializable sub-task value; every field has a default, so any subset may be given.
 */
package com.bravitec.app.model.domain

import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * Omitting id yields a fresh random UUID for each instance.
 */
@Serializable
data class OBSubTask(
    val id: String = UUID.randomUUID().toString(),
    val type: String = "",
    val capability: String = "",
    val description: String = "",
    val status: String = "pending",
    val result: String = "",
    val agentID: String = "",
    val retryCount: Int = 0,
    val order: Int = 0,
    val isCritical: Boolean = false,
    val inputData: String = ""
)

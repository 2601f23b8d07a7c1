/*
 * Immutable value describing one suggested prompt.
 */
package com.bravitec.app.model.domain

/**
 * createdAt defaults to construction time in epoch milliseconds; route may be null.
 */
data class ProactivePrompt(
    val id: String,
    val type: String,
    val title: String,
    val suggestion: String,
    val beeAction: String,
    val priority: Int = 1,
    val route: String? = null,
    val createdAt: Long = System.currentTimeMillis()
)

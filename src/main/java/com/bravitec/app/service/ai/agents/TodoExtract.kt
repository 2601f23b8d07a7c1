package com.bravitec.app.service.ai.agents

import kotlinx.serialization.Serializable

/**
 * Only title is required; omitted priority and datetime take these defaults.
 */
@Serializable
data class TodoExtract(
    val title: String,
    val priority: Int = 2,
    val datetime: String = "",
)

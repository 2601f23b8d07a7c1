package com.bravitec.app.model.entity

import java.util.UUID

/**
 * Omitting id or time gives a new random UUID and the construction time.
 */
data class JikeTaskEntity(
    val id: String = UUID.randomUUID().toString(),
    val title: String = "",
    val time: Long = System.currentTimeMillis(),
    val prompt: String = "",
    val repeatMode: String = "ONCE",
    val isSynced: Boolean = false,
    val remoteId: String? = null
)

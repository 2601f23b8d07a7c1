package com.bravitec.app.model.entity

import java.util.UUID

/**
 * Each construction without arguments gets a fresh random id and current timestamp.
 */
data class VaultItemEntity(
    val id: String = UUID.randomUUID().toString(),
    val category: String = "ACCOUNT",
    val title: String = "",
    val fieldsJson: String = "[]",      // JSON-encoded array
    val updatedAt: Long = System.currentTimeMillis(),
    val isSynced: Boolean = false,
    val remoteId: String? = null
)

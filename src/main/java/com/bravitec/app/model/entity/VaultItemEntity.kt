/*
 * Room row for the vault_items table, holding a category, a title and its fields as JSON text that
 * defaults to an empty array.
 */
package com.bravitec.app.model.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "vault_items")
data class VaultItemEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val category: String = "ACCOUNT",
    val title: String = "",
    val fieldsJson: String = "[]",      // JSON-encoded array
    val updatedAt: Long = System.currentTimeMillis(),
    val isSynced: Boolean = false,
    val remoteId: String? = null
)

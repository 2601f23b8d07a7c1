/*
 * Room row for the wishlist_items table. A new item gets a random UUID key and the current time as
 * its added date.
 */
package com.bravitec.app.model.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "wishlist_items")
data class WishlistItemEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val name: String = "",
    val price: Double = 0.0,
    val addedDate: Long = System.currentTimeMillis(),
    val purchasedDate: Long? = null,
    val icon: String = "🎯",            // Emoji icon
    val isSynced: Boolean = false,
    val remoteId: String? = null
) {
    /**
     * An item counts as purchased exactly when a purchase date is set.
     */
    val isPurchased: Boolean get() = purchasedDate != null
}

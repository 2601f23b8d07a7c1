/*
 * Room row for table big_ticket_items: a purchase amount, date and icon plus sync state, with its
 * cost spread over the days since purchase.
 */
package com.bravitec.app.model.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID
import java.util.concurrent.TimeUnit

@Entity(tableName = "big_ticket_items")
data class BigTicketItemEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    
    val name: String = "",
    
    val purchaseAmount: Double = 0.0,
    
    val purchaseDate: Long = System.currentTimeMillis(),
    
    val itemIcon: String = "",
    
    val isSynced: Boolean = false,
    
    val remoteId: String? = null
) {
    fun getDailyAmortizedCost(): Double {
        val currentTime = System.currentTimeMillis()
        // Whole elapsed days are floored at 1, so same-day or future-dated purchases divide by 1;
        // 300.0 bought 10 days ago gives 30.0.
        val daysSincePurchase = TimeUnit.MILLISECONDS.toDays(currentTime - purchaseDate).coerceAtLeast(1)
        return purchaseAmount / daysSincePurchase
    }
}

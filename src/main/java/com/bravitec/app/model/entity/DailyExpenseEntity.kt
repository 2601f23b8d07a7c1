/*
 * Room row for table daily_expenses: a named amount dated in epoch milliseconds, with an icon
 * string and sync state; ids default to random UUIDs.
 */
package com.bravitec.app.model.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "daily_expenses")
data class DailyExpenseEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    
    val name: String = "",
    
    val amount: Double = 0.0,
    
    val date: Long = System.currentTimeMillis(),
    
    val categoryIcon: String = "",
    
    val isSynced: Boolean = false,
    
    val remoteId: String? = null
)

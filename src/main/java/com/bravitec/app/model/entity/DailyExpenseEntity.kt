package com.bravitec.app.model.entity

import java.util.UUID

/**
 * Each instance gets a fresh random id unless one is given.
 */
data class DailyExpenseEntity(
    val id: String = UUID.randomUUID().toString(),
    
    val name: String = "",
    
    val amount: Double = 0.0,
    
    val date: Long = System.currentTimeMillis(),
    
    val categoryIcon: String = "",
    
    val isSynced: Boolean = false,
    
    val remoteId: String? = null
)

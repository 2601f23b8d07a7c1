package com.bravitec.app.model.entity

import java.util.UUID

/**
 * Equality covers every field, so instances with different generated ids never compare equal.
 */
data class LoanRecordEntity(
    val id: String = UUID.randomUUID().toString(),
    val name: String = "",
    val principal: Double = 0.0,
    val remainingPayments: Int = 0,
    val nextPaymentDate: Long = System.currentTimeMillis(),
    val monthlyPayment: Double = 0.0,
    val isSynced: Boolean = false,
    val remoteId: String? = null
)

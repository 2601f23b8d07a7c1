/*
 * Describes one Room row in the loan_records table: a named loan with its principal, remaining
 * payment count, next payment date, monthly amount and sync state.
 */
package com.bravitec.app.model.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Amounts are Doubles defaulting to 0.0, and nextPaymentDate defaults to the creation time in
 * epoch milliseconds.
 */
@Entity(tableName = "loan_records")
data class LoanRecordEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val name: String = "",
    val principal: Double = 0.0,
    val remainingPayments: Int = 0,
    val nextPaymentDate: Long = System.currentTimeMillis(),
    val monthlyPayment: Double = 0.0,
    val isSynced: Boolean = false,
    val remoteId: String? = null
)

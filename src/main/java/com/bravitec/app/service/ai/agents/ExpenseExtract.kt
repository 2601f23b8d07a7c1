/*
 * Serializable expense record with a name, an amount, and an icon that defaults to a money-bag
 * emoji.
 */
package com.bravitec.app.service.ai.agents

import kotlinx.serialization.Serializable

@Serializable
data class ExpenseExtract(
    val name: String,
    val amount: Double,
    val icon: String = "💰",
)

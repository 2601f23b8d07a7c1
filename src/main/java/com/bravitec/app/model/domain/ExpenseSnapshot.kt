package com.bravitec.app.model.domain

import kotlinx.serialization.Serializable

/** 日报中的一笔消费 */
@Serializable
data class ExpenseSnapshot(
    val id: String = "",
    val name: String = "",
    val amount: Double = 0.0,
    val icon: String = "",
)

package com.bravitec.app.ui.chat

/** 待确认账单信息 */
data class PendingExpenseInfo(
    val name: String,
    val amount: Double,
    val icon: String = "💰",
    val isBigTicket: Boolean = false,
)

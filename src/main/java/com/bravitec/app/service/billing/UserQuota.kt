package com.bravitec.app.service.billing

/** 订阅额度；默认即免费档，refreshQuota 之前也按免费额度检查 */
data class UserQuota(
    val plan: String = "free",
    val monthlyLimit: Int = QuotaManager.FREE_MONTHLY_TOKENS,
    val monthlyUsed: Int = 0,
    val daysLeft: Int = 0,
    val isActive: Boolean = false,
)

/*
 * Decides whether the user may spend more AI tokens this month. refreshQuota reads the user's
 * first subscriptions record from PocketBase and publishes a UserQuota through the quota
 * StateFlow. checkQuota and remainingTokens then compare that quota's limit against UsageTracker's
 * locally counted month total. refreshQuota should run before the checks are relied on, because
 * the flow starts with a default UserQuota. A logged-out user, a missing record or any exception
 * during the lookup falls back to the free plan with a 50,000-token limit.
 */
package com.bravitec.app.service.billing

import android.content.SharedPreferences
import android.util.Log
import com.bravitec.app.data.remote.PocketBaseApi
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

@Singleton
class QuotaManager @Inject constructor(
    private val prefs: SharedPreferences,
    private val pbApi: PocketBaseApi,
    private val usageTracker: UsageTracker
) {
    private val _quota = MutableStateFlow(UserQuota())

    val quota: StateFlow<UserQuota> = _quota

    /**
     * Returns null when a request may proceed, and otherwise a user-facing message. The premium
     * plan skips the count entirely. Free users get the upgrade prompt, and any other plan is told
     * the count resets next month. The used figure comes from UsageTracker, not from the quota's
     * monthlyUsed.
     */
    fun checkQuota(): String? {
        val q = _quota.value
        if (q.plan == "premium") return null

        val monthUsed = usageTracker.monthTokens.value
        if (monthUsed >= q.monthlyLimit) {
            val msg = if (q.plan == "free") "免费额度已用完，升级 Pro 获取更多额度" else "本月额度已用完，下月自动重置"
            return msg
        }
        return null
    }

    fun remainingTokens(): Int {
        val q = _quota.value
        if (q.plan == "premium") return Int.MAX_VALUE
        // Clamped so an overshoot reads as zero: a 50,000 limit with 62,000 used gives 0, not
        // -12,000.
        return (q.monthlyLimit - usageTracker.monthTokens.value).coerceAtLeast(0)
    }

    /**
     * 从 PocketBase subscriptions 集合拉取订阅状态。
     * 若记录带有 monthlyTokenQuota 则直接使用，否则按 plan 推算：
     *   - plan 包含 'premium' 或 'yearly_ob' → 无限额度 (Int.MAX)
     *   - plan 包含 'pro', 'monthly_ob', 'quarterly_ob' → 500K
     *   - plan 包含 'self'（且未过期）→ 500K
     *   - 其他 → 50K
     */
    suspend fun refreshQuota(): Unit = withContext(Dispatchers.IO) {
        if (!pbApi.isLoggedIn()) {
            _quota.value = UserQuota(plan = "free", monthlyLimit = 50_000)
            return@withContext
        }
        try {
            val filter = "userId='${pbApi.getUserId()}'"
            val subs = pbApi.list("subscriptions", filter, perPage = 1)
            if (subs.isEmpty()) {
                _quota.value = UserQuota(plan = "free", monthlyLimit = 50_000)
                return@withContext
            }
            val sub = subs.first()
            val plan = sub["plan"]?.jsonPrimitive?.content ?: "free"
            val endDate = sub["endDate"]?.jsonPrimitive?.longOrNull ?: 0L
            val isActive = System.currentTimeMillis() < endDate
            // Whole days by truncating division, so 1.9 days remaining yields 1. A missing endDate
            // becomes 0, which makes the record inactive.
            val daysLeft = if (isActive) ((endDate - System.currentTimeMillis()) / 86_400_000L).toInt() else 0

            val monthlyQuotaOverride = sub["monthlyTokenQuota"]?.jsonPrimitive?.intOrNull
            val usedTokens = sub["usedTokens"]?.jsonPrimitive?.intOrNull ?: 0

            val quotaValue = monthlyQuotaOverride ?: when {
                plan.contains("premium") || plan.contains("yearly_ob") -> Int.MAX_VALUE
                plan.contains("pro") || plan.contains("monthly_ob") || plan.contains("quarterly_ob") -> 500_000
                plan.contains("self") && isActive -> 500_000
                else -> 50_000
            }
            // The label comes from activity and the computed limit, not from the stored plan name.
            // An expired record whose plan contains 'pro' keeps its 500,000 limit but is labelled
            // free, so checkQuota shows the upgrade message.
            val quotaPlan = when {
                !isActive -> "free"
                quotaValue < Int.MAX_VALUE -> "pro"
                else -> "premium"
            }

            _quota.value = UserQuota(
                plan = quotaPlan,
                monthlyLimit = quotaValue,
                monthlyUsed = usedTokens,
                daysLeft = daysLeft,
                isActive = isActive
            )
            Log.d(TAG, "Quota refreshed: plan=$plan active=$isActive limit=$quotaValue used=$usedTokens")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to refresh quota: ${e.message}")
            _quota.value = UserQuota(plan = "free", monthlyLimit = 50_000)
        }
    }

    companion object {
        const val FREE_MONTHLY_TOKENS = 50_000
        const val PRO_MONTHLY_TOKENS = 500_000
        const val PREMIUM_MONTHLY_TOKENS = Int.MAX_VALUE
        private const val TAG = "QuotaManager"
    }
}

/*
 * Seeds this month's usage twenty tokens below the free limit and logs in. It then checks that one
 * 20-token chat moves the free plan from allowed to blocked.
 */
package com.bravitec.app.service

import android.app.Application
import com.bravitec.app.service.billing.QuotaManager
import com.bravitec.app.service.billing.UsageTracker
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QuotaTest {
    private val env = AiTestEnv()

    @After
    fun tearDown() = env.stop()

    @Test
    fun freePlanBlocksOnceReportedUsageReachesTheLimit() = runBlocking {
        val cal = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so March is stored as month 2. The seeded total only
        // counts if this key matches the one the usage code computes.
        env.prefs.edit().putString("usage_month_key", "${cal.get(Calendar.YEAR)}-${cal.get(Calendar.MONTH)}")
            .putInt("usage_month_total", QuotaManager.FREE_MONTHLY_TOKENS - 20).commit()
        env.api.register("me@example.com", "password1")
        val tracker = UsageTracker(env.prefs, env.api, env.client)
        val quota = QuotaManager(env.prefs, env.api, tracker)
        quota.refreshQuota()
        // The stand-in holds no subscription record: free plan.
        assertEquals("free", quota.quota.value.plan)
        assertEquals(QuotaManager.FREE_MONTHLY_TOKENS, quota.quota.value.monthlyLimit)
        // Null means the call is allowed.
        assertNull(quota.checkQuota())

        // usage = 5 prompt chars ("hello") + 15 reply chars ("You said: hello").
        assertEquals("You said: hello", env.client.chat("hello"))
        assertEquals(QuotaManager.FREE_MONTHLY_TOKENS, tracker.monthTokens.value)
        // Only the month total was seeded, so today's count holds just this call's 20.
        assertEquals(20, tracker.todayTokens.value)
        // FREE - 20 + 20 equals the limit exactly, so reaching it, not only exceeding it, blocks.
        assertEquals("免费额度已用完，升级 Pro 获取更多额度", quota.checkQuota())
    }
}

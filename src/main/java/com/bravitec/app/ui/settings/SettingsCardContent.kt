/*
 * Draws the body of a subscription settings card: a plan badge, the month's token usage against
 * its limit, a progress bar, today's usage, and the days left on the subscription. Every value is
 * read from the passed State objects while composing, so a change to any of them recomposes the
 * card. A monthlyLimit of Int.MAX_VALUE is treated as an unlimited plan throughout, switching the
 * text to "无限" or "∞" and leaving the bar empty.
 */
package com.bravitec.app.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bravitec.app.service.billing.UserQuota
import com.bravitec.app.ui.theme.OBColors

/**
 * remainingTokens is a lambda rather than a value, and it is only called when the monthly limit is
 * finite, so an unlimited plan never asks for a remaining count.
 */
@Composable
fun ColumnScope.SettingsCardContent(
    quota: State<UserQuota>,
    monthTokens: State<Int>,
    todayTokens: State<Int>,
    remainingTokens: () -> Int
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 顶行：标题 + 套餐标签
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("订阅状态", fontWeight = FontWeight.SemiBold)

            // The plan string must match "premium" or "pro" exactly; any other value, including an
            // unknown or differently cased one, shows the free-tier label.
            val planLabel = when (quota.value.plan) {
                "premium" -> "💎 Premium"
                "pro" -> "⭐ Pro"
                else -> "🆓 免费版"
            }
            // This uses the same fallback as the label, so an unrecognised plan gets the neutral
            // theme colour. Premium uses a fixed purple instead of a theme colour.
            val planColor = when (quota.value.plan) {
                "premium" -> Color(0xFF8B5CF6)
                "pro" -> OBColors.Gold
                else -> MaterialTheme.colorScheme.onSurfaceVariant
            }
            Text(planLabel, color = planColor, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }

        Spacer(modifier = Modifier.height(12.dp))

        // 用量条
        val usedRatio: Float = if (quota.value.monthlyLimit > 0 && quota.value.monthlyLimit < Int.MAX_VALUE) {
            (monthTokens.value.toFloat() / quota.value.monthlyLimit).coerceIn(0f, 1f)
        } else 0f
        // Only the Int.MAX_VALUE sentinel counts as unlimited here, so a limit of zero or below
        // still shows a remaining count, while the bar above stays at zero.
        val progValue: String = if (quota.value.monthlyLimit < Int.MAX_VALUE) {
            "${formatTokens(remainingTokens())} 剩余"
        } else "无限"

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text("本月用量", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            // The limit side of the usage text follows the same Int.MAX_VALUE check, showing "∞"
            // in place of a number.
            Text(
                "${formatTokens(monthTokens.value)} / ${if (quota.value.monthlyLimit < Int.MAX_VALUE) formatTokens(quota.value.monthlyLimit) else "∞"}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp
            )
        }

        Spacer(modifier = Modifier.height(4.dp))

        // 进度条
        Box(
            modifier = Modifier.fillMaxWidth().height(6.dp)
                .clip(RoundedCornerShape(3.dp))
                .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.06f))
        ) {
            // The fill width is usedRatio of the track. For example, 45,000 of 50,000 tokens gives
            // 0.9, which stays gold because the check is strictly greater than 0.9, while 46,000
            // gives 0.92 and turns red. Usage over the limit is clamped to 1, a full bar.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(usedRatio)
                    .clip(RoundedCornerShape(3.dp))
                    .background(
                        if (usedRatio > 0.9f) Color(0xFFEF4444) else OBColors.Gold
                    )
            )
        }

        Spacer(modifier = Modifier.height(6.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text("今日: ${formatTokens(todayTokens.value)} tokens", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
            Text(progValue, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
        }

        // The days-left line and its spacer appear only for a positive count, so zero or negative
        // values hide both.
        if (quota.value.daysLeft > 0) {
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                "订阅剩余 ${quota.value.daysLeft} 天",
                color = OBColors.Gold,
                fontSize = 11.sp
            )
        }
    }
}

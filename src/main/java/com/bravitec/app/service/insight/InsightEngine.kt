package com.bravitec.app.service.insight

import android.content.SharedPreferences
import com.bravitec.app.model.domain.ProactivePrompt
import com.bravitec.app.service.finance.FinanceService
import com.bravitec.app.service.health.HealthService
import com.bravitec.app.service.report.MiBaoService
import com.bravitec.app.service.todo.TodoService
import java.util.Calendar
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/**
 * InsightEngine — cross-data-source reasoning + user feedback aware.
 */
@Singleton
class InsightEngine @Inject constructor(
    private val healthService: HealthService,
    private val financeService: FinanceService,
    private val todoService: TodoService,
    private val miBaoService: MiBaoService,
    private val prefs: SharedPreferences,
) {
    /**
     * Dismissal counts and mute deadlines are stored per prompt type by appending the type to
     * these prefixes, so each type is tracked on its own.
     */
    companion object {
        private const val DISMISS_THRESHOLD = 3
        private const val MUTE_DAYS = 7L
        private const val KEY_DISMISS_PREFIX = "insight_dismiss_"
        private const val KEY_MUTE_PREFIX = "insight_mute_"
        private const val KEY_CURRENT = "insight_current"
    }

    /**
     * Uses the device's default time zone, while the finance section below works on UTC day
     * boundaries.
     */
    private fun currentHour(): Int = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)

    /**
     * Analyze all data sources and return the highest-priority insight whose type is not muted.
     * If [useLLM] is true, also calls MiBaoService for AI-generated advice.
     */
    suspend fun analyze(useLLM: Boolean = false): ProactivePrompt? {
        val candidates = mutableListOf<ProactivePrompt>()

        // Get all todos (snapshot, not Flow) for cross-source analysis
        val allTodos = try { todoService.getAll().first() } catch (_: Exception) { emptyList() }
        val pendingTodos = allTodos.filter { !it.isDone }
        val overdueTodos = pendingTodos.filter { it.isOverdue }

        // ── 1. Todo alerts ────────────────────────────────────────
        try {
            if (overdueTodos.isNotEmpty()) {
                candidates.add(prompt("todo_overdue", "alert",
                    "有${overdueTodos.size}个待办已经逾期了，要不要现在处理？",
                    "建议先处理最紧急的：${overdueTodos.first().title}",
                    priority = 3, route = "todo"))
            }

            if (pendingTodos.isEmpty() && allTodos.isNotEmpty()) {
                candidates.add(prompt("todo_clear", "happy",
                    "所有待办都完成了，给自己放个假吧！",
                    "今天效率很高，好好休息",
                    priority = 1))
            }

            // Sleep + todo cross-source: tired but too many tasks
            val sleepHours = healthService.lastNightSleep.value
            if (sleepHours in 0.1..6.0 && pendingTodos.size > 5) {
                candidates.add(prompt("health_overwork", "worried",
                    "昨晚才睡了${"%.1f".format(sleepHours)}小时，今天还有${pendingTodos.size}个待办，先处理最重要的？",
                    "建议减少任务量，注意休息",
                    priority = 3, route = "todo"))
            }
        } catch (_: Exception) {}

        // ── 2. Finance alerts ────────────────────────────────────────
        try {
            val now = System.currentTimeMillis()
            // Epoch milliseconds modulo one day give the start of the current UTC day, not local
            // midnight.
            val todayStart = now - now % 86400000
            // Start of the current 30-day window
            val monthStart = now - now % 2592000000
            val expenses = financeService.getExpensesByDateRange(monthStart, now).first()
            val todayExp = expenses.filter { it.date >= todayStart }
            val todayTotal = todayExp.sumOf { it.amount }
            val monthTotal = expenses.sumOf { it.amount }
            // Whole days elapsed in the window, floored at 1 so the average never divides by zero.
            // For example, 9.5 days in gives 9, and 900 spent gives a daily average of 100.
            val dayCount = ((now - monthStart) / 86400000).coerceAtLeast(1L)
            val dailyAvg = monthTotal / dayCount

            // Both conditions must hold. With an average of 100, spending 250 today fires the
            // alert, while 40 against an average of 10 does not, because of the floor of 50.
            if (todayTotal > dailyAvg * 2 && todayTotal > 50) {
                candidates.add(prompt("finance_overspend", "alert",
                    "今天花了¥${"%.0f".format(todayTotal)}，比平时多不少，注意预算哦",
                    "日均消费¥${"%.0f".format(dailyAvg)}，今天超出一倍",
                    priority = 2, route = "finance"))
            }
        } catch (_: Exception) {}

        // ── 3. Health alerts ─────────────────────────────────────────
        try {
            // These are current state values read without suspending, so they reflect whatever the
            // health service last published.
            val steps = healthService.todaySteps.value
            val exerciseMin = healthService.todayExerciseMinutes.value
            val hr = healthService.latestHeartRate.value

            if (steps > 10000) {
                candidates.add(prompt("health_active", "happy",
                    "今天走了${steps}步，太棒了！", "继续保持运动习惯",
                    priority = 1, route = null))
            }
            if (exerciseMin > 30) {
                candidates.add(prompt("health_exercise", "happy",
                    "运动了${exerciseMin}分钟，继续保持！", "规律运动有助于身心健康",
                    priority = 1, route = null))
            }
            if (hr > 100) {
                candidates.add(prompt("health_heartrate", "worried",
                    "心率有点高(${hr}bpm)，注意休息", "静息心率偏高，建议放松一下",
                    priority = 2, route = null))
            }
        } catch (_: Exception) {}

        // ── 4. Health trend alerts ──────────────────────────────────
        try {
            val steps7d = healthService.weeklySteps.value
            // Each trend compares the average of the whole list with the average of its last three
            // entries, and needs at least seven entries. For example, a weekly average of 5000
            // steps with a last-three average of 2900 is below 3000, so it fires.
            if (steps7d.size >= 7) {
                val dailyAvg = steps7d.average()
                val last3 = steps7d.takeLast(3).average()
                if (last3 < dailyAvg * 0.6 && dailyAvg > 1000) {
                    candidates.add(prompt("health_trend_down", "worried",
                        "最近3天活动量明显下降，要注意多动动哦",
                        "近3天步数${last3.toInt()}，低于周均${dailyAvg.toInt()}",
                        priority = 2, route = null))
                }
            }
            val hr7d = healthService.weeklyHeartRate.value
            if (hr7d.size >= 7) {
                val avgHr = hr7d.average()
                val lastHr3 = hr7d.takeLast(3).average()
                // With a weekly average of 70 bpm, the last three entries must average above 80.5
                // to add the prompt.
                if (lastHr3 > avgHr * 1.15 && avgHr > 50) {
                    candidates.add(prompt("health_hr_trend", "worried",
                        "近几天心率偏高，注意休息和放松",
                        "近3天均心率${lastHr3.toInt()}，高于周均${avgHr.toInt()}",
                        priority = 2, route = null))
                }
            }
        } catch (_: Exception) {}

        // ── 5. Time & night awareness ─────────────────────────────────
        try {
            val hour = currentHour()
            // Morning: start-of-day plan suggestion
            if (hour in 6..8 && pendingTodos.isNotEmpty()) {
                candidates.add(prompt("morning_plan", "happy",
                    "早上好！今天有${pendingTodos.size}件事要做，先看看最重要的？",
                    "早晨是规划的好时机",
                    priority = 1, route = "todo"))
            } else if (hour == 23 || hour in 0..1) {
                // Same short-sleep range as the overwork check, so a reading of 0 falls through to
                // the generic rest prompt.
                val sleepHours = healthService.lastNightSleep.value
                if (sleepHours in 0.1..6.0) {
                    candidates.add(prompt("night_sleep", "worried",
                        "夜深了，昨晚才睡${"%.1f".format(sleepHours)}小时，今晚早点休息吧",
                        "充足睡眠很重要",
                        priority = 2))
                } else {
                    candidates.add(prompt("night_rest", "worried",
                        "夜深了，早点休息吧，明天又是新的一天",
                        "晚安",
                        priority = 1))
                }
            }
        } catch (_: Exception) {}

        // ── 6. LLM-powered insights (optional) ──────────────────────
        if (useLLM) {
            // Each AI call has its own try block, so one failing call does not drop the other's
            // result. The title is cut to 60 characters and the full text goes in the suggestion.
            try {
                val healthAdvice = miBaoService.generateHealthAdvice()
                if (healthAdvice != null) {
                    candidates.add(prompt("llm_health_advice", "worried",
                        healthAdvice.take(60), healthAdvice,
                        priority = 2))
                }
            } catch (_: Exception) {}
            try {
                val todoReorder = miBaoService.generateTodoReorder()
                if (todoReorder != null) {
                    candidates.add(prompt("llm_todo_reorder", "alert",
                        todoReorder.take(60), todoReorder,
                        priority = 2, route = "todo"))
                }
            } catch (_: Exception) {}
        }

        // ── 7. Cross-device state awareness ──────────────────────────
        try {
            // A stored timestamp of 0 means no record, and the condition below requires a positive
            // timestamp under 24 hours old plus a non-blank pending summary.
            val otherActive = prefs.getLong("other_device_active", 0L)
            val otherScene = prefs.getString("other_device_scene", "") ?: ""
            val otherPending = prefs.getString("other_device_pending", "") ?: ""
            val otherOverdue = prefs.getInt("other_device_overdue", 0)
            val sinceActive = System.currentTimeMillis() - otherActive
            if (otherActive > 0 && sinceActive < 24 * 60 * 60 * 1000 && otherPending.isNotBlank()) {
                val sceneName = when (otherScene) {
                    "report" -> "报告"
                    "finance" -> "记账"
                    "chat" -> "对话"
                    "todo" -> "待办"
                    else -> "使用"
                }
                // Integer division rounds down, so 90 minutes gives 1 and 45 minutes gives 0,
                // which uses the just-now wording.
                val hoursAgo = (sinceActive / 3600000).toInt()
                val timeHint = if (hoursAgo < 1) "刚才" else "${hoursAgo}小时前"
                // Overdue items on the other device get priority 3, which can outrank every local
                // prompt except other priority-3 prompts added earlier.
                if (otherOverdue > 0) {
                    candidates.add(prompt("cross_device_overdue", "alert",
                        "你${timeHint}在另一台设备上有${otherOverdue}个逾期待办，要处理一下吗？",
                        "未尽事宜：$otherPending",
                        priority = 3, route = "todo"))
                } else {
                    candidates.add(prompt("cross_device_resume", "happy",
                        "你${timeHint}在另一台设备${sceneName}中，要继续吗？",
                        "上次待办：$otherPending",
                        priority = 1, route = "todo"))
                }
            }
        } catch (_: Exception) {}

        // Filter out muted types
        val filtered = candidates.filter { !isMuted(it.type) }
        return filtered.maxByOrNull { it.priority }
    }

    /**
     * Every call generates a fresh random id, so two prompts of the same type never share an id.
     */
    private fun prompt(
        type: String,
        beeAction: String,
        title: String,
        suggestion: String,
        priority: Int,
        route: String? = null,
    ) = ProactivePrompt(
        id = UUID.randomUUID().toString(),
        type = type,
        title = title,
        suggestion = suggestion,
        beeAction = beeAction,
        priority = priority,
        route = route,
    )

    // ── Feedback learning ─────────────────────────────────────────

    private fun isMuted(type: String): Boolean {
        val until = prefs.getLong("$KEY_MUTE_PREFIX$type", 0)
        // An active mute deadline hides the type whatever its current dismissal count.
        if (System.currentTimeMillis() < until) return true
        val dismissCount = prefs.getInt("$KEY_DISMISS_PREFIX$type", 0)
        return dismissCount >= DISMISS_THRESHOLD
    }

    fun recordAccept(type: String) {
        // Resetting the count means only dismissals since the last accept count toward the
        // threshold. Any mute deadline already set is left in place.
        prefs.edit().putInt("$KEY_DISMISS_PREFIX$type", 0).apply()
    }

    fun recordDismiss(type: String) {
        // Read, increment and write are separate steps, so the stored count is the previous value
        // plus one.
        val count = prefs.getInt("$KEY_DISMISS_PREFIX$type", 0) + 1
        prefs.edit().putInt("$KEY_DISMISS_PREFIX$type", count).apply()
        // The third dismissal mutes the type for seven days from now and starts the count again,
        // so the type comes back once the seven days are over.
        if (count >= DISMISS_THRESHOLD) {
            val muteUntil = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(MUTE_DAYS)
            prefs.edit().putLong("$KEY_MUTE_PREFIX$type", muteUntil).putInt("$KEY_DISMISS_PREFIX$type", 0).apply()
        }
    }

    // ── Persistence for current insight ──────────────────────────

    fun saveCurrentInsight(prompt: ProactivePrompt?) {
        if (prompt == null) {
            prefs.edit().remove(KEY_CURRENT).apply()
        } else {
            // Fields are joined with the two-character separator in a fixed order, and a null
            // route is written as an empty string, so a saved prompt always splits into six parts.
            prefs.edit().putString(KEY_CURRENT, "${prompt.type}||${prompt.title}||${prompt.suggestion}||${prompt.beeAction}||${prompt.priority}||${prompt.route ?: ""}").apply()
        }
    }

    fun loadCurrentInsight(): ProactivePrompt? {
        val raw = prefs.getString(KEY_CURRENT, null) ?: return null
        val parts = raw.split("||")
        // Fewer than five parts yields no prompt. An unparsable priority falls back to 1, a blank
        // route becomes null, and the id is regenerated rather than restored.
        if (parts.size < 5) return null
        return ProactivePrompt(
            id = UUID.randomUUID().toString(),
            type = parts[0],
            title = parts[1],
            suggestion = parts[2],
            beeAction = parts[3],
            priority = parts[4].toIntOrNull() ?: 1,
            route = parts.getOrNull(5)?.takeIf { it.isNotBlank() },
        )
    }
}

/*
 * Collects health readings, today's expenses, calendar events, to-dos and recent user messages,
 * and turns them into stored daily reports and AI-written texts. generateReport fetches the five
 * sources concurrently, asks generateAISummary for a summary, and upserts one report per local day
 * through reportDao. generatePeriodSummary later reads those stored reports back over a week,
 * month or year and aggregates them into a single prompt. generateHealthAdvice and
 * generateTodoReorder work directly from live health values and the to-do table. isGenerating is
 * true only while generateReport is running.
 */
package com.bravitec.app.service.report

import com.bravitec.app.data.local.dao.MessageDao
import com.bravitec.app.data.local.dao.MiBaoReportDao
import com.bravitec.app.data.local.dao.TodoDao
import com.bravitec.app.model.domain.CalendarEventSnapshot
import com.bravitec.app.model.domain.ExpenseSnapshot
import com.bravitec.app.model.domain.TodoSnapshot
import com.bravitec.app.model.entity.MiBaoReportEntity
import com.bravitec.app.service.ai.OpenAICompatibleClient
import com.bravitec.app.service.calendar.CalendarService
import com.bravitec.app.service.finance.FinanceService
import com.bravitec.app.service.health.HealthService
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Singleton
class MiBaoService @Inject constructor(
    private val healthService: HealthService,
    private val aiClient: OpenAICompatibleClient,
    private val financeService: FinanceService,
    private val calendarService: CalendarService,
    private val todoDao: TodoDao,
    private val messageDao: MessageDao,
    private val reportDao: MiBaoReportDao
) {
    /**
     * ignoreUnknownKeys lets stored report JSON that carries extra fields still decode, and
     * encodeDefaults writes default-valued properties too, so the snapshot lists are stored in
     * full.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /**
     * Set at the start of generateReport and cleared in its finally block, so it returns to false
     * even when a fetch, the AI call or the upsert throws.
     */
    private val _isGenerating = MutableStateFlow(false)
    val isGenerating: StateFlow<Boolean> = _isGenerating

    /**
     * Returns the DAO's flow on each access; which row counts as latest is decided by the DAO
     * query.
     */
    val latestReport: Flow<MiBaoReportEntity?>
        get() = reportDao.getLatest()

    /** 健康关怀：分析异常数据并生成温暖建议 */
    suspend fun generateHealthAdvice(): String? = withContext(Dispatchers.IO) {
        if (!aiClient.isConfigured) return@withContext null

        // These are read as the current values without refreshing them first; unlike
        // fetchHealthData, this method never calls healthService.fetchAll, so the advice reflects
        // whatever was last loaded.
        val weeklySteps = healthService.weeklySteps.value
        val weeklyHR = healthService.weeklyHeartRate.value
        val sleep = healthService.lastNightSleep.value
        val exercise = healthService.todayExerciseMinutes.value

        val anomalies = mutableListOf<String>()

        // 检测步数明显下降
        if (weeklySteps.size >= 7) {
            // The weekly mean includes the three recent entries. Example:
            // 8000,8000,8000,8000,2000,2000,2000 gives avg ≈ 5429 and recent3 = 2000, which is
            // below 0.6 × 5429 ≈ 3257 while avg > 1000, so the drop is reported.
            val avg = weeklySteps.average()
            val recent3 = weeklySteps.takeLast(3).average()
            if (recent3 < avg * 0.6 && avg > 1000)
                anomalies.add("近3天步数(${recent3.toInt()})明显低于周均(${avg.toInt()})")
            // The rise check has no minimum average, so it can fire on any list of seven or more
            // entries.
            if (recent3 > avg * 1.5)
                anomalies.add("近3天步数(${recent3.toInt()})明显高于周均(${avg.toInt()})")
        }
        // 检测心率异常升高
        if (weeklyHR.size >= 7) {
            val avg = weeklyHR.average()
            val recent3 = weeklyHR.takeLast(3).average()
            // Example: a weekly mean of 70 needs a three-day mean above 80.5 to be flagged; the
            // avg > 50 condition skips lists whose mean is 50 or lower.
            if (recent3 > avg * 1.15 && avg > 50)
                anomalies.add("近3天心率(${recent3.toInt()})偏高于周均(${avg.toInt()})")
        }
        // 检测睡眠不足
        if (sleep in 0.1..5.5) anomalies.add("昨晚睡眠仅${"%.1f".format(sleep)}小时")
        // 检测运动减少
        if (exercise == 0 && weeklySteps.size >= 3 && weeklySteps.takeLast(3).all { it < 3000 })
            anomalies.add("连续3天运动量极低")

        // A null result can therefore mean no client, nothing unusual, or a failed chat call.
        if (anomalies.isEmpty()) return@withContext null

        try {
            val prompt = buildString {
                append("用户健康异常：")
                append(anomalies.joinToString("；"))
                // The lists are appended through their toString, so the prompt contains the raw
                // bracketed number lists.
                append("。周步数趋势：").append(weeklySteps)
                append("，周心率趋势：").append(weeklyHR)
            }
            aiClient.chat(prompt, "你是健康关怀助手。根据异常数据生成一条温暖的关怀建议（50字以内），语气像朋友提醒，不要说教。")
        } catch (_: Exception) { null }
    }

    /** 待办智能重排建议 */
    suspend fun generateTodoReorder(): String? = withContext(Dispatchers.IO) {
        if (!aiClient.isConfigured) return@withContext null
        // first() takes a single emission from the DAO flow rather than observing it.
        val allTodos = todoDao.getAll().first()
        val undone = allTodos.filter { !it.isDone }
        val overdue = undone.filter { it.isOverdue }
        // Example: two undone to-dos with none overdue return null; one overdue item alone is
        // enough to proceed.
        if (overdue.isEmpty() && undone.size < 3) return@withContext null

        val fmt = SimpleDateFormat("M月d日", Locale.CHINA)
        // Only the first ten undone items in DAO order are listed, while the overdue count in the
        // prompt covers all of them, so it can exceed the number of listed items.
        val todoList = undone.take(10).joinToString("\n") {
            val due = if (it.dueDate != null) {
                " (截止${fmt.format(java.util.Date(it.dueDate))})"
            } else ""
            "- [P${it.priority}] ${it.title}$due"
        }
        try {
            aiClient.chat(
                "用户当前待办：\n$todoList\n\n其中${overdue.size}项已逾期。",
                "你是任务管理助手。分析待办列表，给出简洁的优先级重排建议（80字以内）：哪些应该先做，哪些可以延后。语气友好实用。"
            )
        } catch (_: Exception) { null }
    }

    enum class ReportPeriod { WEEK, MONTH, YEAR }

    /** 生成指定周期的总结报告 */
    suspend fun generatePeriodSummary(period: ReportPeriod): String? = withContext(Dispatchers.IO) {
        if (!aiClient.isConfigured) return@withContext null

        val now = System.currentTimeMillis()
        val cal = java.util.Calendar.getInstance()
        // The window runs from the adjusted Calendar time back from now up to now, so it is a
        // rolling period rather than the calendar week, month or year.
        val (from, periodLabel) = when (period) {
            ReportPeriod.WEEK -> { cal.add(java.util.Calendar.DAY_OF_YEAR, -7); cal.timeInMillis to "本周" }
            ReportPeriod.MONTH -> { cal.add(java.util.Calendar.MONTH, -1); cal.timeInMillis to "本月" }
            ReportPeriod.YEAR -> { cal.add(java.util.Calendar.YEAR, -1); cal.timeInMillis to "本年" }
        }

        // 汇总该时段的所有日报数据
        val reports = reportDao.getByDateRange(from, now)
        // This fixed text is returned as a normal string, so callers cannot tell it apart from AI
        // output by type.
        if (reports.isEmpty()) return@withContext "暂无${periodLabel}数据，请先生成每日日报"

        // 聚合数据
        val sb = StringBuilder()
        sb.append("以下是用户${periodLabel}的汇总数据（共${reports.size}天），请生成一份${periodLabel}总结报告（300字以内）：\n\n")

        // 健康汇总
        val avgSteps = reports.mapNotNull { it.healthSteps }.average().takeIf { !it.isNaN() }
        val avgSleep = reports.mapNotNull { it.healthSleepHours }.average().takeIf { !it.isNaN() }
        val avgHR = reports.mapNotNull { it.healthHeartRate }.average().takeIf { !it.isNaN() }
        // With no exercise values the sum is 0, and the total is omitted below.
        val totalExercise = reports.mapNotNull { it.healthExerciseMinutes }.sum()
        sb.append("【健康】")
        if (avgSteps != null) sb.append("日均步数${avgSteps.toInt()} ")
        if (avgSleep != null) sb.append("日均睡眠${"%.1f".format(avgSleep)}h ")
        if (avgHR != null) sb.append("平均心率${avgHR.toInt()}bpm ")
        if (totalExercise > 0) sb.append("总运动${totalExercise}min ")
        sb.append("\n")

        // 消费汇总
        val totalExpense = reports.sumOf { it.todayExpenseTotal }
        // Divides by the number of stored reports, that is days that have a report, not the length
        // of the period. Example: three reports totalling 300.00 give a daily average of 100.00.
        val dailyAvg = if (reports.isNotEmpty()) totalExpense / reports.size else 0.0
        sb.append("【消费】总计¥${"%.2f".format(totalExpense)}，日均¥${"%.2f".format(dailyAvg)}\n")

        // 待办汇总
        val totalCompleted = reports.sumOf {
            try {
                json.decodeFromString<List<TodoSnapshot>>(it.completedTodosJson).size
            } catch (_: Exception) { 0 }
        }
        // Each day's urgent list holds every undone high-priority to-do, so one item that stays
        // urgent for five days adds 5 here.
        val totalUrgent = reports.sumOf {
            try {
                json.decodeFromString<List<TodoSnapshot>>(it.urgentTodosJson).size
            } catch (_: Exception) { 0 }
        }
        sb.append("【待办】完成${totalCompleted}项，紧急${totalUrgent}项\n")

        // 对话量
        val totalConv = reports.sumOf { it.conversationCount }
        sb.append("【对话】共${totalConv}条\n")

        // 让 AI 生成总结
        try {
            aiClient.chat(sb.toString(), buildString {
                append("你是 BraviTec ").append(periodLabel).append("报告助手。")
                append("根据汇总数据生成有洞察的总结报告。包含：")
                append("1)").append(periodLabel).append("回顾（数据趋势、亮点）")
                append("2)改进建议 3)鼓励的话。")
                append("语气温暖专业，不用 markdown。")
            })
        } catch (_: Exception) {
            "生成失败，请稍后重试"
        }
    }

    suspend fun generateReport(): MiBaoReportEntity = withContext(Dispatchers.IO) {
        _isGenerating.value = true
        try {
            // 收集各维度数据
            val healthData = async { fetchHealthData() }
            val financeData = async { fetchFinanceData() }
            val calendarData = async { calendarService.getTodayEvents() }
            val todoData = async { fetchTodoData() }
            val conversationData = async { fetchRecentMessages() }

            val health = healthData.await()
            val finance = financeData.await()
            val events = calendarData.await()
            val todos = todoData.await()
            val messages = conversationData.await()

            // 构建日历快照
            val calSnapshots = events.map { e ->
                CalendarEventSnapshot(e.id.toString(), e.title, e.startTime, e.endTime, e.location)
            }

            // AI 生成日报总结（有 API Key 时）
            val aiSummary = generateAISummary(health, finance, todos, messages)

            // Generating again on the same day replaces that day's report.
            val todayStart = java.time.LocalDate.now()
                .atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()
            // lastOrNull takes the final one of today's reports in the DAO's order. Because date
            // is set to the current time, a regeneration keeps the existing id but moves the
            // stored time forward.
            val report = MiBaoReportEntity(
                id = reportDao.getByDateRange(todayStart, System.currentTimeMillis()).lastOrNull()?.id ?: UUID.randomUUID().toString(),
                date = System.currentTimeMillis(),
                healthSteps = health.steps,
                healthHeartRate = health.heartRate,
                healthSleepHours = health.sleepHours,
                healthCalories = health.calories,
                healthExerciseMinutes = health.exerciseMinutes,
                healthDistanceKm = health.distanceKm,
                todayExpenseTotal = finance.total,
                expensesJson = json.encodeToString(finance.snapshots),
                todayEventsJson = json.encodeToString(calSnapshots),
                completedTodosJson = json.encodeToString(todos.completed),
                urgentTodosJson = json.encodeToString(todos.urgent),
                conversationCount = messages.size,
                conversationSummary = aiSummary
            )

            // Written only after every source has been fetched and the summary attempted, so a
            // failed fetch stores nothing.
            reportDao.upsert(report)
            report
        } finally {
            _isGenerating.value = false
        }
    }

    /** 让 AI 根据日报数据生成温暖的总结 */
    private suspend fun generateAISummary(
        health: HealthData,
        finance: FinanceData,
        todos: TodoData,
        messages: List<String>
    ): String? {
        // Without a configured client the report is still saved, with a null summary.
        if (!aiClient.isConfigured) return null
        return try {
            val prompt = buildString {
                append("以下是用户今天的数据，请生成一份简洁的日报总结（200字以内），包含今日回顾和明日建议：\n\n")
                append("【健康】")
                if (health.steps != null) append("步数${health.steps} ")
                // The null checks let heartRate and sleepHours be smart-cast, since they are val
                // properties of a private data class.
                if (health.heartRate != null) append("心率${health.heartRate.toInt()}bpm ")
                if (health.sleepHours != null) append("睡眠${"%.1f".format(health.sleepHours)}h ")
                if (health.calories != null) append("消耗${health.calories}kcal ")
                if (health.exerciseMinutes != null) append("运动${health.exerciseMinutes}min ")
                append("\n")
                append("【消费】总计¥${"%.2f".format(finance.total)}")
                if (finance.snapshots.isNotEmpty()) {
                    append("，明细：")
                    // Only the first five expenses are itemised, with amounts rounded to whole
                    // units by %.0f.
                    finance.snapshots.take(5).forEach { append("${it.name}¥${"%.0f".format(it.amount)} ") }
                }
                append("\n")
                if (todos.urgent.isNotEmpty()) append("【紧急待办】${todos.urgent.joinToString("、") { it.title }}\n")
                // The count shows every completed item, but only the first three titles are
                // listed.
                if (todos.completed.isNotEmpty()) append("【已完成】${todos.completed.size}项：${todos.completed.take(3).joinToString("、") { it.title }}\n")
                // The messages arrive already cut to 60 characters each, and at most five of them
                // are joined here.
                if (messages.isNotEmpty()) append("【今日对话摘要】${messages.take(5).joinToString(" | ")}\n")
            }

            aiClient.chat(prompt, "你是 BraviTec 日报助手。根据用户数据生成温暖、有洞察的日报总结。格式：先用1-2句话总结今天，再给出1-2条明日建议。语气亲切自然，像朋友一样。不要用 markdown 格式。")
        } catch (_: Exception) { null }
    }

    // ── 各维度数据获取 ──

    private data class HealthData(
        val steps: Int?, val heartRate: Double?, val sleepHours: Double?,
        val calories: Int?, val exerciseMinutes: Int?, val distanceKm: Double?
    )

    /**
     * fetchAll is awaited before any value is read. Steps are kept as read, while every other
     * metric becomes null when zero or negative.
     */
    private suspend fun fetchHealthData(): HealthData {
        // 先刷新 HealthService 的数据再读取
        healthService.fetchAll()
        return HealthData(
            steps = healthService.todaySteps.value,
            heartRate = healthService.latestHeartRate.value.takeIf { it > 0 },
            sleepHours = healthService.lastNightSleep.value.takeIf { it > 0 },
            calories = healthService.todayCalories.value.takeIf { it > 0 },
            exerciseMinutes = healthService.todayExerciseMinutes.value.takeIf { it > 0 },
            distanceKm = healthService.todayDistanceKm.value.takeIf { it > 0 }
        )
    }

    private data class FinanceData(val total: Double, val snapshots: List<ExpenseSnapshot>)

    private suspend fun fetchFinanceData(): FinanceData {
        val expenses = financeService.getAllExpenses().first()
        val todayStart = java.time.LocalDate.now()
            .atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()
        /**
         * Only a lower bound is applied, so any expense dated from the start of today onward
         * counts.
         */
        val todayExpenses = expenses.filter { it.date >= todayStart }
        return FinanceData(
            total = todayExpenses.sumOf { it.amount },
            snapshots = todayExpenses.map { ExpenseSnapshot(it.id, it.name, it.amount, it.categoryIcon) }
        )
    }

    private data class TodoData(val completed: List<TodoSnapshot>, val urgent: List<TodoSnapshot>)

    private suspend fun fetchTodoData(): TodoData {
        val allTodos = todoDao.getAll().first()
        // A to-do keeps no completion time: one already listed as completed by an earlier day's
        // report is not completed today.
        val todayStart = java.time.LocalDate.now()
            .atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()
        /**
         * The range ends just before today's start, so today's earlier report never hides today's
         * completions. Example: a to-do listed in yesterday's report is excluded today, but if no
         * report was saved yesterday it is counted today.
         */
        val counted = reportDao.getByDateRange(0L, todayStart - 1).flatMap {
            try { json.decodeFromString<List<TodoSnapshot>>(it.completedTodosJson) } catch (_: Exception) { emptyList() }
        }.map { it.id }.toSet()
        val completed = allTodos.filter { it.isDone && it.id !in counted }.map { TodoSnapshot(it.id, it.title, it.priority, it.dueDate) }
        /**
         * Urgency depends only on priority 4 or higher, not on the due date.
         */
        val urgent = allTodos.filter { !it.isDone && it.priority >= 4 }.map { TodoSnapshot(it.id, it.title, it.priority, it.dueDate) }
        return TodoData(completed = completed, urgent = urgent)
    }

    /**
     * Twenty recent messages are fetched before filtering to user messages, so fewer than twenty
     * may remain; a failure yields an empty list so the report can still be built.
     */
    private suspend fun fetchRecentMessages(): List<String> {
        return try {
            messageDao.getRecentOnce(20)
                .filter { it.isFromUser }
                .map { it.content.take(60) }
        } catch (_: Exception) { emptyList() }
    }
}

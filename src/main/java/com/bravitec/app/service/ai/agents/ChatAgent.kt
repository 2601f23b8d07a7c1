package com.bravitec.app.service.ai.agents

import com.bravitec.app.service.ai.OpenAICompatibleClient
import com.bravitec.app.service.finance.FinanceService
import com.bravitec.app.service.health.HealthService
import com.bravitec.app.service.todo.TodoService
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow

/**
 * 聊天子AI:
 * 以自然对话形式回复用户；当消息涉及消费/待办等数据查询时，
 * 注入带时间的数据上下文。
 */
@Singleton
class ChatAgent @Inject constructor(
    private val client: OpenAICompatibleClient,
    private val healthService: HealthService,
    private val financeService: FinanceService,
    private val todoService: TodoService
) {

    companion object {
        private val DATA_KEYWORDS = listOf("花", "消费", "支出", "账单", "花销", "开销", "多少钱", "花了",
            "买了", "待办", "任务", "提醒", "要做", "安排", "日程", "计划", "逾期",
            "收入", "工资", "余额", "预算", "大件", "贷款")

        /**
         * 判断消息是否需要数据上下文
         */
        fun needsDataContext(text: String): Boolean {
            // Plain substring matching against the whole list, so "今天花了多少" matches "花". Any text
            // containing "花", even outside a spending sense, also counts, and an empty message
            // returns false.
            return DATA_KEYWORDS.any { text.contains(it) }
        }
    }

    /**
     * 构建聊天系统提示（含可选的数据上下文注入）
     */
    private fun buildSystemPrompt(dataContext: String = ""): String {
        // Section order is persona, health summary, optional data block, then rules. The time in
        // rule 4 is formatted on each call, so a cached prompt would carry a stale time.
        return buildString {
            append("你是OpenBe蜜蜂助手，一个温暖、有趣的AI伙伴。")
            append(healthService.getAiContextSummary())
            append("\n\n")

            // 注入带时间的数据上下文（消费/待办等）
            if (dataContext.isNotBlank()) {
                append(dataContext)
                append("\n\n")
            }

            append("回复规则：\n")
            append("1. 用简洁友好的语气回复\n")
            append("2. 不要输出任何标记或格式化指令\n")
            append("3. 当用户询问消费、花费、账单、待办等数据时，根据上面提供的数据如实回答，给出具体数字\n")
            append("4. 当前时间：${SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date())}")
        }
    }

    /**
     * 构建数据上下文摘要（带时间），用于注入聊天系统提示
     */
    suspend fun buildDataContext(message: String): String {
        // An empty result makes buildSystemPrompt leave out the data block entirely.
        if (!needsDataContext(message)) return ""

        return buildString {
            // If a step fails, the context is left empty rather than cut partway through a section.
            try {
                // 获取时间边界
                val cal = Calendar.getInstance()
                cal.set(Calendar.HOUR_OF_DAY, 0); cal.set(Calendar.MINUTE, 0)
                cal.set(Calendar.SECOND, 0); cal.set(Calendar.MILLISECOND, 0)
                val todayStart = cal.timeInMillis
                // Today's window is half-open: [midnight, midnight + 24 h).
                val todayEnd = todayStart + 86400000L

                cal.timeInMillis = System.currentTimeMillis()
                // 以周一为一周开始，避免周日时定位到下一个周一
                cal.firstDayOfWeek = Calendar.MONDAY
                // With Monday as the first day, this moves back to the Monday of the current week.
                // For example, Sunday the 14th goes to Monday the 8th, not to the 15th.
                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                cal.set(Calendar.HOUR_OF_DAY, 0); cal.set(Calendar.MINUTE, 0)
                cal.set(Calendar.SECOND, 0); cal.set(Calendar.MILLISECOND, 0)
                val weekStart = cal.timeInMillis

                cal.timeInMillis = System.currentTimeMillis()
                cal.set(Calendar.DAY_OF_MONTH, 1)
                cal.set(Calendar.HOUR_OF_DAY, 0); cal.set(Calendar.MINUTE, 0)
                cal.set(Calendar.SECOND, 0); cal.set(Calendar.MILLISECOND, 0)
                val monthStart = cal.timeInMillis

                val df = SimpleDateFormat("M月d日", Locale.CHINA)

                // 获取本月消费
                // A week that began last month reaches back before monthStart.
                val expenses = financeService.getExpensesByDateRange(minOf(weekStart, monthStart), System.currentTimeMillis()).first()
                // The fetch starts at the earlier of the two starts. If the month began on a
                // Wednesday and the week on the previous Monday, the Monday and Tuesday records
                // are dropped here but kept for weekExp.
                val monthExpenses = expenses.filter { it.date >= monthStart }
                // Today always lies inside the current month, so filtering monthExpenses loses
                // nothing.
                val todayExp = monthExpenses.filter { it.date >= todayStart && it.date < todayEnd }
                val weekExp = expenses.filter { it.date >= weekStart }

                append("--- 用户财务数据 ---\n")

                // 今日消费
                if (todayExp.isNotEmpty()) {
                    val today = df.format(Date())
                    // Only the first 15 records are listed, but todayTotal sums all of them.
                    // "%.0f" rounds each amount to whole yuan, so listed amounts may not add up
                    // exactly to the total.
                    val todayStr = todayExp.take(15).joinToString(", ") {
                        "${it.categoryIcon}${it.name} ¥${"%.0f".format(it.amount)}"
                    }
                    val todayTotal = todayExp.sumOf { it.amount }
                    append("今日消费($today): $todayStr | 合计: ¥${"%.0f".format(todayTotal)}\n")
                } else {
                    append("今日暂无消费记录\n")
                }

                // 本周消费
                val weekTotal = weekExp.sumOf { it.amount }
                append("本周消费合计: ¥${"%.0f".format(weekTotal)}（${weekExp.size}笔）\n")

                // 本月消费
                val monthTotal = monthExpenses.sumOf { it.amount }
                append("本月消费合计: ¥${"%.0f".format(monthTotal)}（${monthExpenses.size}笔）\n")

                // 大件提醒
                val bigTickets = financeService.getAllBigTickets().first().take(5)
                // Keeps the first five in the order the service returns them.
                if (bigTickets.isNotEmpty()) {
                    append("最近大件: ${bigTickets.joinToString(", ") { "${it.itemIcon}${it.name} ¥${"%.0f".format(it.purchaseAmount)}" }}\n")
                }

                // 待办数据
                val pendingTodos = todoService.getAll().first().filter { !it.isDone }
                append("\n--- 用户待办 ---\n")
                if (pendingTodos.isNotEmpty()) {
                    // All open items are counted; the first ten are listed.
                    append("未完成(${pendingTodos.size}项):\n")
                    for (t in pendingTodos.take(10)) {
                        // Priority 1, or any value outside 2–4, is shown as 普通.
                        val pri = when (t.priority) {
                            2 -> "一般"
                            3 -> "重要"
                            4 -> "紧急"
                            else -> "普通"
                        }
                        val due = t.dueDate?.let { " (截止: ${df.format(Date(it))})" } ?: ""
                        append("- [$pri] ${t.title}$due\n")
                    }
                    val overdueCount = pendingTodos.count { it.isOverdue }
                    if (overdueCount > 0) {
                        append("其中${overdueCount}项已逾期\n")
                    }
                } else {
                    append("暂无未完成待办\n")
                }
            } catch (e: Exception) {
                // 静默失败，不影响聊天: a partial context is dropped whole; cancellation goes on up.
                if (e is CancellationException) throw e
                // Clearing the builder makes the function return "", the same as the no-keyword
                // case.
                setLength(0)
            }
        }
    }

    /**
     * 流式聊天
     */
    fun streamChat(
        message: String,
        dataContext: String = "",
        history: List<OpenAICompatibleClient.ChatTurn> = emptyList()
    ): Flow<String> {
        // The system prompt is built when this is called, so its time and health summary reflect
        // that moment.
        return client.streamChat(message, buildSystemPrompt(dataContext), history)
    }

    /** 图片附件（base64，不含 data: 前缀） */
    data class ImageContent(val base64Data: String, val mimeType: String)

    /**
     * 流式聊天（含数据上下文），可附带一张图片，以 data: URL 随请求发送
     */
    fun chatStream(message: String, imageContent: ImageContent? = null): Flow<String> = flow {
        /**
         * A null image yields a null URL, for example "data:image/png;base64,…" versus null.
         */
        val imageUrl = imageContent?.let { "data:${it.mimeType};base64,${it.base64Data}" }
        /**
         * Inside the flow builder, the suspend buildDataContext runs only when the flow is
         * collected. No history is passed on this path.
         */
        emitAll(client.streamChat(message, buildSystemPrompt(buildDataContext(message)), imageDataUrl = imageUrl))
    }
}

package com.bravitec.app.service.ai.agents

import com.bravitec.app.service.ai.OpenAICompatibleClient
import javax.inject.Inject
import javax.inject.Singleton

/** 记账子AI：从用户消息中提取消费记录 */
@Singleton
class ExpenseAgent @Inject constructor(
    private val client: OpenAICompatibleClient,
) {
    companion object {
        private const val SYSTEM_PROMPT = """你是记账提取工具。从用户消息中找出用户已经花掉的每一笔钱，只输出一个 JSON 数组，不要解释，不要加 markdown。每项格式：{"name":"名称","amount":数字,"icon":"一个emoji"}。amount 为人民币元。没有消费时输出 []。"""
    }

    suspend fun extractExpenses(text: String): List<ExpenseExtract> =
        parseJsonList(client, "文本：$text", SYSTEM_PROMPT)
}

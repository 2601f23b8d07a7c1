package com.bravitec.app.service.ai.agents

import com.bravitec.app.service.ai.OpenAICompatibleClient
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/** 待办子AI：从用户消息中提取待办事项 */
@Singleton
class TodoAgent @Inject constructor(
    private val client: OpenAICompatibleClient,
) {
    companion object {
        private const val SYSTEM_PROMPT = """你是待办提取工具。从用户消息中找出用户需要去做的事情，只输出一个 JSON 数组，不要解释，不要加 markdown。每项格式：{"title":"事项","priority":2,"datetime":"yyyy-MM-dd HH:mm"}。priority：2 一般，3 重要，4 紧急。没有明确时间时 datetime 为 ""。没有待办时输出 []。"""
    }

    suspend fun extractTodos(text: String): List<TodoExtract> {
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date())
        return parseJsonList(client, "当前时间：$now\n文本：$text", SYSTEM_PROMPT)
    }
}

internal val agentJson = Json { ignoreUnknownKeys = true; isLenient = true; coerceInputValues = true }

/**
 * Asks the model for a JSON array and decodes the text between the first "[" and the last "]".
 * A failed call or an unreadable reply gives an empty list.
 */
internal suspend inline fun <reified T> parseJsonList(client: OpenAICompatibleClient, message: String, systemPrompt: String): List<T> =
    try {
        val reply = client.chat(message, systemPrompt)
        agentJson.decodeFromString<List<T>>(reply.substring(reply.indexOf('['), reply.lastIndexOf(']') + 1))
    } catch (_: Exception) {
        emptyList()
    }

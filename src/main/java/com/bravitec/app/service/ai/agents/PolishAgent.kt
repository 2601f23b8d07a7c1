/*
 * Turns spoken speech-to-text output into written prose through a single chat call, pairing a
 * fixed system prompt with a user message that restates the output rules.
 */
package com.bravitec.app.service.ai.agents

import com.bravitec.app.service.ai.OpenAICompatibleClient
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PolishAgent @Inject constructor(
    private val client: OpenAICompatibleClient,
) {
    companion object {
        /**
         * The system prompt forbids answering, explaining or adding content.
         */
        private const val SYSTEM_PROMPT = """你是文字润色工具。你的唯一任务是把语音转文字的口语化文本润色成通顺的书面语。规则：1.去掉语气词（嗯、啊、那个、就是）2.修正重复和不通顺 3.保持原意不变 4.不要添加任何新内容 5.不要回答用户的问题 6.不要解释 7.直接输出润色后的纯文字，不加引号或标点前缀。"""
    }

    suspend fun polish(rawText: String): String {
        val userMsg = "请润色以下语音输入文字，只输出润色结果，不要回答内容，不要解释，不要加引号：\n$rawText"
        return client.chat(userMsg, SYSTEM_PROMPT)
    }
}

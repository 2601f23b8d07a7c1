package com.bravitec.app.ui.chat

import com.bravitec.app.model.domain.ChatMessage
import com.bravitec.app.service.ai.OpenAICompatibleClient
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects a streamed reply to [userMsg]: each delta is appended to the AI message [aiMsgId].
 */
internal class StreamCollector(
    private val vm: ChatViewModel,
    private val userMsg: ChatMessage,
    private val aiMsgId: String,
    private val aiClient: OpenAICompatibleClient
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val current = vm.visibleMessages.value.find { it.id == aiMsgId }?.text ?: ""
        vm.chatSync.updateVisibleMessageText(aiMsgId, current + value)
    }
}

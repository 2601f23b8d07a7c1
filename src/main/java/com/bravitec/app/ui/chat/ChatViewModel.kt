package com.bravitec.app.ui.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bravitec.app.model.domain.ChatMessage
import com.bravitec.app.service.ai.agents.ExpenseAgent
import com.bravitec.app.service.ai.agents.TodoAgent
import com.bravitec.app.service.finance.FinanceService
import com.bravitec.app.service.speech.SpeechRecognizerService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

@HiltViewModel
class ChatViewModel @Inject constructor(
    private val orchestrator: Orchestrator,
    val speechService: SpeechRecognizerService,
    private val financeService: FinanceService,
    private val todoAgent: TodoAgent,
    private val expenseAgent: ExpenseAgent,
    private val polishAgent: com.bravitec.app.service.ai.agents.PolishAgent,
    private val chatSync: ChatSync,
) : ViewModel() {

    /**
     * 可见消息流 — 全量消息的简单投影
     */
    val visibleMessages: StateFlow<List<ChatMessage>> =
        chatSync.observeMessages().stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    // ══════════════════════════════════════════
    // 语音输入
    // ══════════════════════════════════════════

    val autoSubmitSpeech = MutableSharedFlow<String>(extraBufferCapacity = 1)

    private fun polishAndFill(text: String) {
        // Polishing runs in its own coroutine so speech collection isn't held up.
        viewModelScope.launch {
            val polished = polishAgent.polish(text)
            autoSubmitSpeech.emit(polished)
        }
    }

    init {
        viewModelScope.launch {
            speechService.finalResult.collect { finalText ->
                if (finalText.isNotBlank()) {
                    // Clearing resets the result, and the blank value that follows is skipped by
                    // the check above.
                    speechService.clearFinalResult()
                    polishAndFill(finalText)
                }
            }
        }
    }

    // ══════════════════════════════════════════
    // 消息操作
    // ══════════════════════════════════════════

    fun sendMessage(text: String) {
        viewModelScope.launch {
            val todoDeferred = async { todoAgent.extractTodos(text) }
            val expenseDeferred = async { expenseAgent.extractExpenses(text) }
            // History is taken before the AI message is added, so it never includes the reply
            // being streamed.
            val history = visibleMessages.value.sortedBy { it.createdAt }
            val items = orchestrator.extractItems(text, todoDeferred.await(), expenseDeferred.await())
            // 账单项 → JSON（用于拆项确认卡片）
            val cards = items.joinToString(",") { item ->
                val obj = item.jsonObject
                val name = obj["name"]?.jsonPrimitive?.content
                // A missing or non-numeric amount is written as JSON null.
                val amount = obj["amount"]?.jsonPrimitive?.doubleOrNull
                """{"type":"expense","name":"$name","amount":$amount,"icon":"📄"}"""
            }
            val aiMsgId = chatSync.addAiMessage(text, "[$cards]")
            // AI 流式回复 — 追加 token 到对应消息
            orchestrator.streamReply(text, history).collect { token ->
                val current = visibleMessages.value.find { it.id == aiMsgId }?.text ?: ""
                // Each token is appended to the latest visible text of this message; if the
                // message isn't visible yet, the text restarts from empty.
                chatSync.updateVisibleMessageText(aiMsgId, current + token)
            }
        }
    }

    /** 确认记账：500 及以上记为大件，否则记为普通支出 */
    fun confirmExpense(name: String, amount: Double, icon: String) {
        viewModelScope.launch {
            // The boundary is inclusive: 500.0 is a big ticket, 499.99 is an ordinary expense.
            if (amount >= 500.0) {
                financeService.addBigTicket(name, amount, icon)
            } else {
                financeService.addExpense(name, amount, icon)
            }
        }
    }
}

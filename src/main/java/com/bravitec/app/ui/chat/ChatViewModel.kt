package com.bravitec.app.ui.chat

import android.content.Context
import android.net.Uri
import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bravitec.app.model.domain.ChatMessage
import com.bravitec.app.service.ai.AIModel
import com.bravitec.app.service.ai.IntentRouter
import com.bravitec.app.service.ai.ModelConfigSync
import com.bravitec.app.service.ai.OpenAICompatibleClient
import com.bravitec.app.service.ai.agents.ChatAgent
import com.bravitec.app.service.ai.agents.ExpenseAgent
import com.bravitec.app.service.ai.agents.ImageAgent
import com.bravitec.app.service.ai.agents.PolishAgent
import com.bravitec.app.service.ai.agents.TodoAgent
import com.bravitec.app.service.billing.QuotaManager
import com.bravitec.app.service.billing.UsageTracker
import com.bravitec.app.service.chat.ChatSyncManager
import com.bravitec.app.service.finance.FinanceService
import com.bravitec.app.service.speech.SpeechRecognizerService
import com.bravitec.app.service.todo.TodoService
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Several collaborators and mutable flows are internal, so code elsewhere in this module can read
 * them or write state.
 */
@HiltViewModel
class ChatViewModel @Inject constructor(
    internal val chatAgent: ChatAgent,
    private val polishAgent: PolishAgent,
    internal val todoAgent: TodoAgent,
    internal val expenseAgent: ExpenseAgent,
    internal val chatSync: ChatSyncManager,
    val speechService: SpeechRecognizerService,
    internal val todoService: TodoService,
    internal val financeService: FinanceService,
    private val quotaManager: QuotaManager,
    private val usageTracker: UsageTracker,
    val modelSync: ModelConfigSync,           // 公开供 UI 读取当前模型名
    internal val intentRouter: IntentRouter,
    internal val imageAgent: ImageAgent,
    internal val aiClient: OpenAICompatibleClient
) : ViewModel() {

    /**
     * Exposed straight from the sync manager, so new message sequence numbers are computed from
     * whatever it currently holds.
     */
    val visibleMessages: StateFlow<List<ChatMessage>> =
        chatSync.visibleMessages

    /**
     * Internal so code in this module can set it as well as read it. sendMessage sets it to true
     * before launching work.
     */
    internal val _isLoading    = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean>   = _isLoading

    private val _inputText    = MutableStateFlow("")
    val inputText: StateFlow<String> = _inputText

    private val _isPolishing  = MutableStateFlow(false)
    val isPolishing: StateFlow<Boolean> = _isPolishing

    // 待办确认
    internal val _pendingTodo = MutableStateFlow<PendingTodoInfo?>(null)
    val pendingTodo: StateFlow<PendingTodoInfo?> = _pendingTodo
    // Further ones wait their turn behind the one shown
    internal val queuedTodos = ArrayDeque<PendingTodoInfo>()

    // 待记账确认
    internal val _pendingExpense = MutableStateFlow<PendingExpenseInfo?>(null)
    val pendingExpense: StateFlow<PendingExpenseInfo?> = _pendingExpense
    internal val queuedExpenses = ArrayDeque<PendingExpenseInfo>()

    // 错误重试——上次的用户消息文本 + 失败消息ID
    private var _lastUserText = ""
    /**
     * Holds the id of the AI placeholder that received an error text. retryLastMessage removes
     * that message, and each new send clears the id.
     */
    internal val _lastFailedMsgId = MutableStateFlow<String?>(null)
    val lastFailedMsgId: StateFlow<String?> = _lastFailedMsgId

    // 配额超限状态——UI 监听后弹订阅页
    private val _quotaExceeded = MutableStateFlow<String?>(null)
    /**
     * Holds the error string returned by checkQuota. Null means nothing to show;
     * dismissQuotaExceeded resets it.
     */
    val quotaExceeded: StateFlow<String?> = _quotaExceeded

    // 识别服务是共用的单例：聊天的麦克风开始时置位（取消时清除），会议、语音笔记的结果不归聊天
    var listeningForChat = false

    // 自动加载会话 + 刷新配额 + 同步模型配置 + 语音识别监听
    init {
        viewModelScope.launch { chatSync.reloadFromDisk() }
        // 启动时刷新配额状态
        viewModelScope.launch { quotaManager.refreshQuota() }
        // 启动时从服务器同步模型配置
        viewModelScope.launch { modelSync.syncModelConfig() }
        // 监听最终识别结果（跳过空值）→ 填入输入框并润色
        viewModelScope.launch {
            // Blank results and results while listeningForChat is false are ignored, so meeting or
            // voice-note recognitions never land in the chat input.
            speechService.finalResult.collect { finalText ->
                if (finalText.isNotBlank() && listeningForChat) {
                    // The flag is dropped and the result cleared before polishing, so the same
                    // final text is not consumed twice by this collector.
                    listeningForChat = false
                    speechService.clearFinalResult()
                    polishAndFill(finalText)
                }
            }
        }
    }

    // 更新输入文本
    fun updateInput(text: String) { _inputText.value = text }

    // 切换 AI 模型
    fun switchModel(model: AIModel) { modelSync.switchModel(model) }

    // 清理早于 keepDays 天的会话
    fun cleanupConversation(keepDays: Int = 3) {
        viewModelScope.launch {
            chatSync.cleanupConversation(keepDays)
        }
    }

    // 清空对话
    fun clearMessages() {
        viewModelScope.launch {
            chatSync.clearAll()
        }
    }

    // 语音按钮交互：点击=开始/停止
    fun toggleVoice() {
        if (speechService.isListening.value) {
            speechService.stopListening()
        } else {
            // Set before startListening so the init collector accepts the result this tap
            // produces.
            listeningForChat = true
            speechService.startListening()
        }
    }

    // 待办确认：用户点击"确认添加"
    fun confirmTodo(title: String, priority: Int, dueDate: Long?) {
        // A blank title returns early, so the current dialog stays open and the queue is not
        // advanced.
        if (title.isBlank()) return
        _pendingTodo.value = queuedTodos.removeFirstOrNull()
        viewModelScope.launch {
            todoService.add(title, dueDate, priority)
        }
    }

    // 待办确认：用户点击"取消"
    fun dismissTodo() { _pendingTodo.value = queuedTodos.removeFirstOrNull() }

    // 记账确认校验 — 防空名称/0金额入库
    /** 确认记账：500 及以上记为大件，否则记为普通支出 */
    fun confirmExpense(name: String, amount: Double, icon: String) {
        // Zero and negative amounts are rejected the same way, leaving the current expense dialog
        // in place.
        if (name.isBlank() || amount <= 0) return
        _pendingExpense.value = queuedExpenses.removeFirstOrNull()
        viewModelScope.launch {
            // For example, 500.0 is stored as a big-ticket purchase and 499.99 as a normal
            // expense. The isBigTicket field of the pending info is not consulted here.
            if (amount >= 500.0) {
                financeService.addBigTicket(name, amount, icon)
            } else {
                financeService.addExpense(name, amount, icon)
            }
        }
    }

    // 待记账确认：用户点击"取消"
    fun dismissExpense() { _pendingExpense.value = queuedExpenses.removeFirstOrNull() }

    // 重试上次失败的消息——移除错误消息，自动重发
    fun retryLastMessage() {
        // Only the text is resent. An earlier attachment is not passed again, and sendMessage
        // appends a fresh user message with the next sequence number.
        val text = _lastUserText
        if (text.isBlank()) return
        // 移除最近一条错误消息
        _lastFailedMsgId.value?.let { chatSync.removeMessage(it) }
        _lastFailedMsgId.value = null
        // 恢复输入文本并发送
        _inputText.value = text
        sendMessage()
    }

    // 快捷建议 chip——点击直接填入输入框并发送
    fun sendQuickSuggestion(text: String) {
        _inputText.value = text
        sendMessage()
    }

    // 润色输入内容
    internal fun polishAndFill(raw: String) {
        // 先把原始识别填入输入框（用户立刻看到）
        val current = _inputText.value
        // Speech is appended with a space. For example, "buy milk" plus "tomorrow" becomes "buy
        // milk tomorrow".
        _inputText.value = if (current.isBlank()) raw else "$current $raw"
        viewModelScope.launch {
            _isPolishing.value = true
            try {
                val polished = polishAgent.polish(raw)
                // 用润色结果替换原始识别文本
                _inputText.value = _inputText.value.replace(raw, polished)
            } catch (e: Exception) {
                // 润色失败时保留原始识别文本
            } finally {
                _isPolishing.value = false
            }
        }
    }

    fun dismissQuotaExceeded() { _quotaExceeded.value = null }

    // 发送消息，可附带图片附件
    fun sendMessage(attachmentUri: Uri? = null, context: Context? = null) {
        val text = _inputText.value.trim()
        // Text is trimmed first, so whitespace-only input without an attachment sends nothing.
        if (text.isBlank() && attachmentUri == null) return

        // 配额检查——超限拒绝AI调用，弹订阅页
        val quotaError = quotaManager.checkQuota()
        // The quota check runs before the input is cleared, so a refused message stays in the box.
        if (quotaError != null) {
            _quotaExceeded.value = quotaError
            return
        }

        _inputText.value = ""
        _lastUserText = text
        _lastFailedMsgId.value = null

        // 新消息序号 = 当前最大序号 + 1
        val maxSequence = visibleMessages.value.maxOfOrNull { it.sequence } ?: 0
        val userMsg = ChatMessage(
            UUID.randomUUID().toString(),
            true,
            text,
            createdAt = System.currentTimeMillis(),
            sequence = maxSequence + 1
        )
        chatSync.appendMessage(userMsg)

        val aiMsgId = UUID.randomUUID().toString()
        _isLoading.value = true

        viewModelScope.launch {
            try {
                // 文字、文件附件：占位消息、附件分析、按意图路由与流式回复都在 runSendMessage 中
                if (attachmentUri == null || context?.contentResolver?.getType(attachmentUri)?.startsWith("image/") != true) {
                    runSendMessage(this, attachmentUri, context, aiMsgId, userMsg, text)
                    return@launch
                }
                // 插入 AI 占位消息
                val aiMsg = ChatMessage(
                    aiMsgId,
                    false,
                    "",
                    createdAt = System.currentTimeMillis(),
                    sequence = userMsg.sequence + 1
                )
                chatSync.appendMessage(aiMsg)

                // 读取附件图片 → 压缩 → Base64 → imageContent 传给 ChatAgent
                var imageContent: ChatAgent.ImageContent? = null
                // A compression failure or null result falls back to a text-only request.
                try {
                    val bytes = com.bravitec.app.service.ai.ImageCompressor.compress(
                        context, attachmentUri, 512
                    )
                    if (bytes != null) {
                        val base64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
                        // The compressed bytes are sent Base64-encoded without line breaks and
                        // labelled as JPEG.
                        imageContent = ChatAgent.ImageContent(
                            base64Data = base64,
                            mimeType = "image/jpeg"
                        )
                        android.util.Log.d("ChatVM", "multimodal image: ${bytes.size} bytes")
                    }
                } catch (e: Exception) {
                    android.util.Log.w("ChatVM", "图片压缩失败: ${e.message}")
                }

                // 图片消息进入 chatStream 流式输出
                chatAgent.chatStream(text, imageContent = imageContent)
                    .collect(StreamCollector(this@ChatViewModel, userMsg, aiMsgId, aiClient))
                // Loading is cleared and messages are saved only after the stream finishes
                // collecting.
                _isLoading.value = false
                chatSync.saveAllMessages()
            } catch (e: Exception) {
                val errMsg = e.message ?: "未知错误"
                // Marking the placeholder as failed lets the UI offer retry, which later deletes
                // this error message.
                _lastFailedMsgId.value = aiMsgId
                chatSync.updateVisibleMessageText(aiMsgId, "$errMsg\n\n点击可重试上条消息")
                _isLoading.value = false
            }
        }
    }

    // 在消息末尾追加动作反馈；首次追加时插入 ---action--- 分隔
    internal fun appendActionFeedback(msgId: String, actionJson: String) {
        val message = visibleMessages.value.firstOrNull { it.id == msgId }
        val current = message?.text ?: ""
        // The marker is inserted only once. For example, "Done" becomes "Done\n---action---\n{a}",
        // and a second call appends "\n{b}". An unknown id starts from empty text.
        val separator = if (current.contains("---action---")) "\n" else "\n---action---\n"
        chatSync.updateVisibleMessageText(msgId, current + separator + actionJson)
    }

}

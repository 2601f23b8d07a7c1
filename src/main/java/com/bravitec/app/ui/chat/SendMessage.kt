package com.bravitec.app.ui.chat

import android.content.Context
import android.net.Uri
import android.util.Log

import com.bravitec.app.model.domain.ChatMessage
import com.bravitec.app.service.ai.IntentType
import com.bravitec.app.service.ai.OpenAICompatibleClient
import com.bravitec.app.service.ai.agents.ExpenseExtract
import com.bravitec.app.service.ai.agents.TodoExtract

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Send a user-typed message to the AI agent and handle the streaming response,
 * alongside intent-specific handling (image generation, OCR, file analysis).
 */

internal suspend fun ChatViewModel.runSendMessage(scope: CoroutineScope, attachmentUri: Uri?, appContext: Context?, aiMsgId: String, userMsg: ChatMessage, text: String) {
        if (attachmentUri != null) {
            // File analysis path
            if (appContext == null) { _isLoading.value = false; return }
            try {
                // Sequence one past the user message places the reply directly after it when
                // messages are sorted by sequence.
                val aiMsg = ChatMessage(id = aiMsgId, isUser = false, text = "", createdAt = System.currentTimeMillis(), sequence = userMsg.sequence + 1)
                chatSync.appendMessage(aiMsg)
                chatSync.updateVisibleMessageText(aiMsgId, "正在分析文件...")

                // A blank prompt is replaced by a default instruction, so the analysis request
                // never goes out empty.
                val result = aiClient.analyzeFile(appContext, attachmentUri, text.ifBlank { "请分析这个文件" })
                var displayText = result.result

                // Parse structured data if present
                if (displayText.contains("---data---")) {
                    // Only the text before the first marker and the segment after it are used;
                    // anything after a second marker is dropped.
                    val parts = displayText.split("---data---")
                    displayText = parts[0].trim()
                    try {
                        // A parse failure, or a payload that is not an object, lands in the empty
                        // catch, leaving the trimmed text before the marker without action lines.
                        val dataObj = Json.parseToJsonElement(parts[1].trim()).jsonObject
                        val type = dataObj["type"]?.jsonPrimitive?.content
                        if (type == "expenses") {
                            val items = dataObj["items"]?.jsonArray ?: emptyList()
                            for (item in items) {
                                // An item that is not an object throws here, which ends the loop
                                // and skips the action lines while keeping expenses already added.
                                val o = item.jsonObject
                                val name = o["name"]?.jsonPrimitive?.content ?: continue
                                // Items without a name or with a non-numeric amount are skipped;
                                // for example amount 12.5 is saved, while "abc" yields null and
                                // the item is passed over.
                                val amount = o["amount"]?.jsonPrimitive?.doubleOrNull ?: continue
                                financeService.addExpense(name, amount)
                            }
                            // Action lines go after the ---action--- marker, which the chat
                            // history below strips before sending text back to the model.
                            // Only the saved items are listed, each line built as JSON.
                            displayText += "\n---action---\n" + items.mapNotNull { val n = it.jsonObject["name"]?.jsonPrimitive?.content; val a = it.jsonObject["amount"]?.jsonPrimitive?.doubleOrNull
                                if (n == null || a == null) null else buildJsonObject { put("type", "expense"); put("name", n); put("amount", a) }.toString() }.joinToString("\n")
                        }
                    } catch (_: Exception) {}
                }
                chatSync.updateVisibleMessageText(aiMsgId, displayText)
            } catch (e: Exception) {
                chatSync.updateVisibleMessageText(aiMsgId, "文件分析失败：${e.message}")
                // Records this message as the last failed one.
                _lastFailedMsgId.value = aiMsgId
            } finally {
                // Runs on success and failure alike, and the return below keeps the attachment
                // path from reaching intent routing.
                _isLoading.value = false; chatSync.saveAllMessages()
            }
            return
        }

        // Text-only message - route by intent
        val intent = intentRouter.detectIntent(text)

        // Parallel: start todo extraction before AI chat
        var parallelTodoResult: Deferred<List<TodoExtract>>? = null
        // Starting before the reply lets extraction overlap the streaming; other intents leave
        // this null, so the later await yields an empty list.
        if (intent == IntentType.CHAT) {
            parallelTodoResult = scope.async { todoAgent.extractTodos(text) }
        }

        // Parallel: start expense extraction before AI chat
        var parallelExpenseResult: Deferred<List<ExpenseExtract>>? = null
        if (intent == IntentType.CHAT) {
            parallelExpenseResult = scope.async { expenseAgent.extractExpenses(text) }
        }

        try {
            val aiMsg = ChatMessage(id = aiMsgId, isUser = false, text = "", createdAt = System.currentTimeMillis(), sequence = userMsg.sequence + 1)
            chatSync.appendMessage(aiMsg)

            // Entering the branches only after the placeholder is appended means every branch can
            // update it by aiMsgId.
            when (intent) {
                IntentType.IMAGE -> {
                    if (!intentRouter.hasCapability(IntentType.IMAGE)) {
                        chatSync.updateVisibleMessageText(aiMsgId, "暂未配置生图模型，请联系管理员开通 🎨")
                    } else {
                        chatSync.updateVisibleMessageText(aiMsgId, "🎨 正在生成图片...")
                        // A null URL counts as failure and marks the message as failed.
                        val imageUrl = imageAgent.generateImage(text)
                        if (imageUrl != null) {
                            chatSync.updateVisibleMessageText(aiMsgId, "🎨 图片已生成：\n$imageUrl")
                        } else {
                            chatSync.updateVisibleMessageText(aiMsgId, "生图失败，请稍后重试")
                            _lastFailedMsgId.value = aiMsgId
                        }
                    }
                }
                IntentType.OCR -> {
                    if (!intentRouter.hasCapability(IntentType.OCR)) {
                        chatSync.updateVisibleMessageText(aiMsgId, "暂未配置图片识别模型，请联系管理员开通 👁")
                    } else {
                        // With the capability configured, OCR still only shows a notice; no
                        // request is made.
                        chatSync.updateVisibleMessageText(aiMsgId, "图片识别功能即将上线，敬请期待 👁")
                    }
                }
                else -> {
                    // Chat intent - build the data context and stream the agent's reply
                    val dataContext = chatAgent.buildDataContext(text)
                    // Pass conversation history (exclude current user msg + AI placeholder just added).
                    val history = visibleMessages.value
                        .filter { it.id != userMsg.id && it.id != aiMsgId }
                        .sortedBy { it.sequence }
                        .takeLast(10)
                        .map { OpenAICompatibleClient.ChatTurn(role = if (it.isUser) "user" else "assistant", content = it.text.substringBefore("---action---").trim()) }
                        .filter { it.content.isNotBlank() }
                    // AI 流式回复 — 追加 token 到对应消息
                    chatAgent.streamChat(text, dataContext, history).collect { token ->
                        val current = visibleMessages.value.find { it.id == aiMsgId }?.text ?: ""
                        // Each token is appended to the text currently stored for the message; if
                        // the message is missing, it starts from an empty string.
                        chatSync.updateVisibleMessageText(aiMsgId, current + token)
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure in the branches, including mid-stream, replaces the partial reply with
            // an error text.
            Log.e("ChatVM", "AI request failed: ${e.stackTraceToString()}")
            chatSync.updateVisibleMessageText(aiMsgId, "抱歉，出了点问题：${e.message}")
            _lastFailedMsgId.value = aiMsgId
        } finally {
            _isLoading.value = false
            chatSync.saveAllMessages()
        }

        // Resolve parallel tasks
        try {
            val todoResult = parallelTodoResult?.await() ?: emptyList()
            for (todo in todoResult) {
                var dueDate: Long? = null
                if (todo.datetime.isNotBlank()) {
                    try {
                        val fmt = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.CHINA)
                        dueDate = fmt.parse(todo.datetime)?.time
                    } catch (_: Exception) {}
                }
                // Priority 4 and above needs confirmation
                if (todo.priority >= 4) {
                    // One is shown at a time; the others queue behind it.
                    val pending = PendingTodoInfo(todo.title, todo.priority, dueDate)
                    if (_pendingTodo.value == null) _pendingTodo.value = pending else queuedTodos.addLast(pending)
                } else {
                    todoService.add(todo.title, dueDate, todo.priority)
                    appendActionFeedback(aiMsgId, buildJsonObject { put("type", "todo"); put("title", todo.title); put("priority", todo.priority) }.toString())
                }
            }
        } catch (_: Exception) {}

        try {
            val expenseResult = parallelExpenseResult?.await() ?: emptyList()
            for (extract in expenseResult) {
                // High amount expenses need confirmation
                if (extract.amount >= 200) {
                    // Amounts of 200 or more wait for confirmation, and the last flag is set from
                    // 500 up. For example, 350 gives false and 600 gives true. A later extract
                    // queues behind the one shown.
                    val pending = PendingExpenseInfo(extract.name, extract.amount, extract.icon, extract.amount >= 500)
                    if (_pendingExpense.value == null) _pendingExpense.value = pending else queuedExpenses.addLast(pending)
                } else {
                    // Amounts below 200 are recorded immediately with their icon, followed by a
                    // JSON feedback line on the reply.
                    financeService.addExpense(extract.name, extract.amount, extract.icon)
                    appendActionFeedback(aiMsgId, buildJsonObject { put("type", "expense"); put("name", extract.name); put("amount", extract.amount); put("icon", extract.icon) }.toString())
                }
            }
        } catch (_: Exception) {}

}

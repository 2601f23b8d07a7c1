/*
 * Keeps chat messages in an in-memory buffer and publishes a filtered, time-ordered copy through a
 * state flow. Messages come in one at a time or as database entities and are deduplicated by id.
 * The buffer can be written to the message DAO, in full or just its newest entries, refilled from
 * recent rows, or pruned of old messages remotely, locally and in memory. Each change locks the
 * buffer, then republishes the visible list. knownIds mirrors the buffer's ids, so each path that
 * adds or removes entries updates both.
 */
package com.bravitec.app.service.chat

import com.bravitec.app.data.local.dao.ConversationDao
import com.bravitec.app.data.local.dao.MessageDao
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.model.domain.ChatMessage
import com.bravitec.app.model.entity.OBMessageEntity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ChatSyncManager @Inject constructor(
    private val messageDao: MessageDao,
    private val conversationDao: ConversationDao,
    private val pbApi: PocketBaseApi
) {
    private val _visibleMessages = MutableStateFlow<List<ChatMessage>>(emptyList())
    val visibleMessages: StateFlow<List<ChatMessage>> = _visibleMessages

    private val _isConnected = MutableStateFlow(false)
    val isConnected: StateFlow<Boolean> = _isConnected

    // Memory buffer
    private val memoryBuffer = mutableListOf<ChatMessage>()
    /**
     * Ids of buffered messages. An incoming message whose id is already here replaces its entry
     * instead of being added again.
     */
    private val knownIds = mutableSetOf<String>()

    /**
     * Append message to memory buffer and update visible messages.
     */
    fun appendMessage(msg: ChatMessage) {
        synchronized(memoryBuffer) {
            // A known id replaces its entry in place, keeping its buffer position, and skips the
            // content check below.
            if (knownIds.contains(msg.id)) {
                // Update existing
                val idx = memoryBuffer.indexOfFirst { it.id == msg.id }
                if (idx >= 0) memoryBuffer[idx] = msg
            } else {
                // Deduplicate by sender and text within 2 seconds
                val isDup = memoryBuffer.any {
                    // Example: a user message "hi" is buffered at 10000 ms and another "hi" with a
                    // new id arrives at 11500 ms. The gap is 1500, under 2000, so the new one is
                    // dropped and its id is never recorded. At 12000 ms it would be kept.
                    it.isUser == msg.isUser && it.text == msg.text &&
                    Math.abs(it.createdAt - msg.createdAt) < 2000
                }
                if (!isDup) {
                    memoryBuffer.add(msg)
                    knownIds.add(msg.id)
                }
            }
        }
        // Runs outside the lock. buildVisibleList takes the lock again itself.
        rebuildVisibleMessages()
    }

    /**
     * Replace the text of a buffered message and update visible messages.
     */
    fun updateVisibleMessageText(id: String, text: String) {
        synchronized(memoryBuffer) {
            val idx = memoryBuffer.indexOfFirst { it.id == id }
            if (idx >= 0) {
                // copy keeps the id, so knownIds needs no change. An unknown id changes nothing,
                // but the list is still republished.
                memoryBuffer[idx] = memoryBuffer[idx].copy(text = text)
            }
        }
        _visibleMessages.value = buildVisibleList()
    }

    /**
     * Rebuild visible messages from memory buffer.
     */
    fun rebuildVisibleMessages() {
        _visibleMessages.value = buildVisibleList()
    }

    private fun buildVisibleList(): List<ChatMessage> {
        // Hidden, blank and test-marker messages stay buffered and still get saved, but are never
        // shown. Ties on createdAt are ordered by sequence. Filtering yields a new list, so later
        // buffer changes don't alter the published value.
        return synchronized(memoryBuffer) {
            memoryBuffer
                .filter { !it.isHidden && it.text.isNotBlank() && !isSystemTestMessage(it.text) }
                .sortedWith(compareBy<ChatMessage> { it.createdAt }.thenBy { it.sequence })
        }
    }

    /**
     * Save last N messages to local DB.
     */
    suspend fun saveMessages(lastN: Int = 5) {
        val toSave = synchronized(memoryBuffer) {
            // takeLast follows insertion order, not createdAt, so these are the most recently
            // added entries. A lastN larger than the buffer saves everything, and a negative one
            // throws.
            memoryBuffer.takeLast(lastN)
        }
        for (msg in toSave) {
            messageDao.upsert(msg.toEntity())
        }
    }

    /**
     * Save all messages from memory buffer to DB.
     */
    suspend fun saveAllMessages() {
        val all = synchronized(memoryBuffer) { memoryBuffer.toList() }
        messageDao.upsertAll(all.map { it.toEntity() })
    }

    /**
     * Clear all messages from memory and DB.
     */
    suspend fun clearAll() {
        synchronized(memoryBuffer) { memoryBuffer.clear(); knownIds.clear() }
        _visibleMessages.value = emptyList()
        messageDao.deleteAll()
    }

    /**
     * Remove messages older than N days from memory, DB, and PB.
     */
    suspend fun cleanupConversation(keepDays: Int = 3) {
        // Example: keepDays 3 gives now minus 259,200,000 ms. The Long literal keeps the product
        // from overflowing Int.
        val cutoff = System.currentTimeMillis() - keepDays * 86_400_000L

        // Cleanup PB old messages
        if (pbApi.isLoggedIn()) {
            // Remote failures are swallowed. A failed listing skips the whole remote step, and a
            // failed delete skips only that record. Records without a numeric timestamp or an id
            // are left alone, and local cleanup always runs.
            try {
                val allRemote = pbApi.list("messages")
                for (msg in allRemote) {
                    val ts = msg["timestamp"]?.jsonPrimitive?.longOrNull
                    if (ts != null && ts < cutoff) {
                        val rid = msg["id"]?.jsonPrimitive?.contentOrNull ?: continue
                        try { pbApi.delete("messages", rid) } catch (_: Exception) {}
                    }
                }
            } catch (_: Exception) {}
        }

        // Cleanup local DB
        messageDao.archiveBefore(cutoff)
        messageDao.deleteArchived()

        // Cleanup memory
        synchronized(memoryBuffer) {
            memoryBuffer.removeAll { it.createdAt < cutoff }
            // Rebuilt from the surviving entries so knownIds matches the buffer after removeAll.
            knownIds.clear()
            memoryBuffer.forEach { knownIds.add(it.id) }
        }
        rebuildVisibleMessages()
    }

    /**
     * Load recent messages from DB into memory, skipping known IDs.
     */
    suspend fun reloadFromDisk() {
        val recent = messageDao.getRecentOnce()
        synchronized(memoryBuffer) {
            for (entity in recent) {
                val msg = entity.toChatMessage()
                // Disk copies never overwrite buffered entries, and no content check runs, unlike
                // appendMessage. New entries go at the end, and the sort in buildVisibleList
                // restores time order.
                if (!knownIds.contains(msg.id)) {
                    memoryBuffer.add(msg)
                    knownIds.add(msg.id)
                }
            }
        }
        rebuildVisibleMessages()
    }

    /**
     * Remove a message by ID.
     */
    fun removeMessage(id: String) {
        synchronized(memoryBuffer) {
            memoryBuffer.removeAll { it.id == id }
            knownIds.remove(id)
        }
        rebuildVisibleMessages()
    }

    /**
     * Add messages from entities that are not yet known.
     */
    fun updateFromEntities(entities: List<OBMessageEntity>) {
        synchronized(memoryBuffer) {
            for (entity in entities) {
                val msg = entity.toChatMessage()
                // Same merge as reloadFromDisk, but without the suspend or a database read.
                if (!knownIds.contains(msg.id)) {
                    memoryBuffer.add(msg)
                    knownIds.add(msg.id)
                }
            }
        }
        rebuildVisibleMessages()
    }

    companion object {
        /**
         * Text is lowercased before matching, so "Ping received" counts as a test message.
         */
        fun isSystemTestMessage(text: String): Boolean {
            val testPatterns = listOf("__test__", "[系统测试]", "ping", "connection_test")
            // Only the text is lowercased, so patterns must stay lowercase. A marker counts only
            // as a whole word, so "ping" inside "Shopping" hides nothing.
            return testPatterns.any { Regex("(?<!\\w)${Regex.escape(it)}(?!\\w)").containsMatchIn(text.lowercase()) }
        }
    }
}

/**
 * ChatMessage.timestamp is not stored. The entity keeps only createdAt in milliseconds.
 */
private fun ChatMessage.toEntity() = OBMessageEntity(
    id = id, content = text, isFromUser = isUser, sourceRaw = source,
    isHidden = isHidden, sequence = sequence, timestamp = createdAt,
    fileName = fileName, fileMimeType = fileMimeType, fileSize = fileSize, fileReportID = fileReportID
)

/**
 * timestamp is recomputed from the stored milliseconds, so 1500 ms becomes 1.5 seconds, while
 * createdAt keeps 1500.
 */
private fun OBMessageEntity.toChatMessage() = ChatMessage(
    id = id, isUser = isFromUser, text = content, source = sourceRaw,
    isHidden = isHidden, createdAt = timestamp, sequence = sequence,
    timestamp = timestamp / 1000.0, fileName = fileName, fileMimeType = fileMimeType,
    fileSize = fileSize, fileReportID = fileReportID
)

/*
 * Archives chat messages once per calendar day and saves an AI-written recap of the previous day
 * as an archived message. archiveIfNeeded compares today's date with the date stored in
 * SharedPreferences, then calls archiveBefore with local midnight and asks generateSummary for the
 * recap. The date is stored only at the end, so a call that throws earlier is repeated on the next
 * call.
 */
package com.bravitec.app.service.chat

import android.content.SharedPreferences
import com.bravitec.app.data.local.dao.MessageDao
import com.bravitec.app.model.entity.OBMessageEntity
import com.bravitec.app.service.ai.OpenAICompatibleClient
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class DailySummarizer @Inject constructor(
    private val messageDao: MessageDao,
    private val aiClient: OpenAICompatibleClient,
    private val prefs: SharedPreferences,
) {
    companion object {
        private const val KEY_LAST_ARCHIVE = "DailySummarizer.lastArchiveDate"
    }

    suspend fun archiveIfNeeded() = withContext(Dispatchers.IO) {
        // The date is formatted as year-month-day, so it can be compared as a plain string with
        // the stored value.
        val today = LocalDate.now().format(DateTimeFormatter.ISO_DATE)
        val lastArchive = prefs.getString(KEY_LAST_ARCHIVE, null)

        if (lastArchive == today) return@withContext

        // 归档昨日
        val todayStart = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        messageDao.archiveBefore(todayStart)

        // 生成每日摘要
        val summary = generateSummary(todayStart)
        // A null result means the AI client is not configured, so no recap row is written, but the
        // date is still recorded.
        if (summary != null) {
            val yesterdayTime = todayStart - 60_000 // 昨天最后一分钟
            messageDao.upsert(
                OBMessageEntity(
                    id = java.util.UUID.randomUUID().toString(),
                    content = "📋 昨日小结：$summary",
                    timestamp = yesterdayTime,
                    isFromUser = false,
                    sourceRaw = "system",
                    isArchived = true
                )
            )
        }

        prefs.edit().putString(KEY_LAST_ARCHIVE, today).apply()
    }

    private suspend fun generateSummary(todayStart: Long): String? {
        if (!aiClient.isConfigured) return null
        // The window runs from 86,400,000 ms (24 hours) before midnight up to midnight, and only
        // covers the 200 rows that getRecentOnce returns. Any exception is turned into a fixed
        // notice, which is then saved like a real summary.
        return try {
            val summaryPrompt = "请用一两句话总结昨天的对话要点。如果没有重要内容，回复'昨日无重要对话'。"
            // Yesterday's messages, oldest first, one line each.
            val yesterday = messageDao.getRecentOnce(200)
                .filter { it.timestamp >= todayStart - 86_400_000L && it.timestamp < todayStart }
                .reversed().joinToString("\n") { (if (it.isFromUser) "用户：" else "助手：") + it.content }
            aiClient.chat("$summaryPrompt\n\n$yesterday", "你是一个对话摘要助手，请简洁总结。")
        } catch (_: Exception) {
            "昨日对话已归档"
        }
    }
}

/*
 * Stores anniversary records through the local DAO, reads them back as Flows, and on delete also
 * removes the server copy when one exists and a login is active. The notification channel is
 * created once when the singleton is built, so showReminder can post to it later, subject to the
 * settings switch. daysFromNow turns a stored timestamp into a whole number of days from the
 * current time.
 */
package com.bravitec.app.service.anniversary

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

import androidx.core.app.NotificationCompat

import com.bravitec.app.data.local.dao.AnniversaryDao
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.model.entity.AnniversaryEntity
import com.bravitec.app.ui.settings.SettingsViewModel

import dagger.hilt.android.qualifiers.ApplicationContext

import java.util.UUID
import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow

@Singleton
class AnniversaryService @Inject constructor(
    private val dao: AnniversaryDao,
    private val pbApi: PocketBaseApi,
    @ApplicationContext private val context: Context,
) {
    companion object {
        private const val CHANNEL_ID = "anniversary_reminders"
    }

    init {
        createNotificationChannel()
    }

    // ═══ 读取 ═══
    fun getAll(): Flow<List<AnniversaryEntity>> = dao.getAll()
    fun getByCategory(category: String): Flow<List<AnniversaryEntity>> = dao.getByCategory(category)

    // ═══ 添加 ═══
    suspend fun add(
        title: String, date: Long, emoji: String,
        category: String = "OTHER", note: String? = null,
        reminderEnabled: Boolean = false, reminderDaysBefore: Int = 1,
    ) {
        // A fresh random UUID makes each call insert a new row, never overwriting an existing one.
        val entity = AnniversaryEntity(
            id = UUID.randomUUID().toString(),
            title = title, date = date, emoji = emoji, category = category,
            note = note, reminderEnabled = reminderEnabled, reminderDaysBefore = reminderDaysBefore,
        )
        dao.upsert(entity)
    }

    // ═══ 更新 ═══
    suspend fun update(entity: AnniversaryEntity) {
        dao.upsert(entity)
    }

    // ═══ 删除 ═══
    suspend fun delete(id: String) {
        // The row is read before deletion because its remoteId is needed for the server call.
        val entity = dao.getById(id)
        entity?.remoteId?.let {
            // Remote deletion runs only with a remoteId and a login; any exception is swallowed,
            // so the local row is still removed.
            if (pbApi.isLoggedIn()) try { pbApi.delete("anniversaries", it) } catch (_: Exception) {}
        }
        dao.deleteById(id)
    }

    // ═══ 计算距离天数 ═══
    fun daysFromNow(dateMillis: Long): Int {
        val diff = dateMillis - System.currentTimeMillis()
        // toDays truncates toward zero: 36 hours ahead gives 1, 12 hours gives 0, and 36 hours
        // past gives -1.
        return TimeUnit.MILLISECONDS.toDays(diff).toInt()
    }

    // ═══ 提醒通知 ═══
    private fun createNotificationChannel() {
        // Uses the same CHANNEL_ID that showReminder posts to, so reminders land on this channel.
        val channel = NotificationChannel(CHANNEL_ID, "纪念日提醒", NotificationManager.IMPORTANCE_DEFAULT)
        channel.description = "纪念日到期提醒"
        context.getSystemService(Context.NOTIFICATION_SERVICE).let { manager ->
            (manager as NotificationManager).createNotificationChannel(channel)
        }
    }

    fun showReminder(title: String, emoji: String) {
        // Settings' notifications switch (on unless turned off): off, nothing is posted.
        if (!SettingsViewModel.notificationsOn(context)) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle("$emoji $title")
            .setContentText("纪念日快到了！")
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .build()
        // The title's hash is the notification id, so a second reminder with the same title
        // replaces the first.
        manager.notify(title.hashCode(), notification)
    }
}

package com.bravitec.app.service.sync

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import android.util.Log
import com.bravitec.app.data.local.dao.TodoDao
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.model.entity.TodoItemEntity
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.content
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

@Singleton
class SyncManager @Inject constructor(
    @param:ApplicationContext private val context: Context, private val api: PocketBaseApi,
    private val todoDao: TodoDao,
) {
    private var isSyncing = false
    private val prefs = context.getSharedPreferences("bravitec", Context.MODE_PRIVATE)

    private fun getDeviceId(): String {
        val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
        return id.take(12)
    }
    suspend fun syncUserStatus() {
        // Any failure is logged and swallowed, so callers cannot tell whether the sync ran.
        try {
            val todos = todoDao.getAll().first()
            val undone = todos.filter { !it.isDone }
            // Tasks without a due date never count as overdue.
            val overdue = undone.filter { it.dueDate != null && it.dueDate!! < System.currentTimeMillis() }
            // At most five undone titles, joined by commas.
            val pending = undone.take(5).joinToString(",") { it.title }

            val data = buildJsonObject {
                put("deviceId", getDeviceId())
                put("userId", api.getUserId())
                put("lastScene", prefs.getString("user_last_scene", "chat") ?: "chat")
                put("pendingTodos", pending)
                put("overdueCount", overdue.size)
                put("undoneCount", undone.size)
                put("lastActive", System.currentTimeMillis())
            }

            // The list is fetched once and reused below to read other devices; this device's own
            // record is filtered out there, so the write in between does not matter.
            val allStatus = api.list("user_status")
            val existing = allStatus.filter {
                it["deviceId"]?.jsonPrimitive?.contentOrNull == getDeviceId() &&
                    it["userId"]?.jsonPrimitive?.contentOrNull == api.getUserId()
            }
            // Only the first record for this device and user is updated; any further matches stay
            // untouched.
            if (existing.isNotEmpty()) {
                // If the matching record has no id, nothing is written: neither an update nor a
                // create.
                val remoteId = existing.first()["id"]?.jsonPrimitive?.content
                if (remoteId != null) api.update("user_status", remoteId, data)
            } else api.create("user_status", data)

            // Read other devices
            val others = allStatus.filter {
                it["userId"]?.jsonPrimitive?.contentOrNull == api.getUserId() &&
                    it["deviceId"]?.jsonPrimitive?.contentOrNull != getDeviceId()
            }
            // Records without lastActive rank as 0, so any timestamped record wins over them.
            val latest = others.maxByOrNull { it["lastActive"]?.jsonPrimitive?.longOrNull ?: 0L }
            // With no other device found, the previously stored other-device values are kept.
            if (latest != null) {
                prefs.edit()
                    .putString("other_device_scene", latest["lastScene"]?.jsonPrimitive?.contentOrNull ?: "")
                    .putString("other_device_pending", latest["pendingTodos"]?.jsonPrimitive?.contentOrNull ?: "")
                    .putInt("other_device_overdue", (latest["overdueCount"]?.jsonPrimitive?.intOrNull ?: 0))
                    .putLong("other_device_active", latest["lastActive"]?.jsonPrimitive?.longOrNull ?: 0)
                    .putString("other_device_id", latest["deviceId"]?.jsonPrimitive?.contentOrNull ?: "")
                    .apply()
            }
        } catch (e: Exception) { Log.d("SyncManager", "syncUserStatus skipped: ${e.message}") }
    }

    fun updateLastScene(scene: String) { prefs.edit().putString("user_last_scene", scene).apply() }
}

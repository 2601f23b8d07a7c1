package com.bravitec.app.service.sync

import android.util.Log
import com.bravitec.app.data.local.dao.JikeTaskDao
import com.bravitec.app.data.local.dao.TodoDao
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.model.entity.JikeTaskEntity
import com.bravitec.app.model.entity.TodoItemEntity
import javax.inject.Singleton
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

@Singleton
class SyncManager(
    private val api: PocketBaseApi,
    private val todoDao: TodoDao,
    private val jikeTaskDao: JikeTaskDao,
) {

    private suspend fun syncTodos() {
        val unsynced = todoDao.getUnsynced()
        Log.d("SyncManager", "syncTodos: ${unsynced.size} unsynced")
        for (entity in unsynced) {
            val data = buildJsonObject {
                put("localId", entity.id)
                put("deviceId", getDeviceId())
                put("userId", api.getUserId())
                put("title", entity.title)
                put("content", entity.content)
                put("isDone", entity.isDone)
                // A null due date, category or location is sent as 0 or "". The pull turns these
                // back into null (dueDate only when above 0), so a round trip keeps them null.
                put("dueDate", entity.dueDate ?: 0L)
                put("createdAt", entity.createdAt)
                put("priority", entity.priority)
                put("category", entity.category ?: "")
                put("location", entity.location ?: "")
            }
            val remoteId = uploadRecord("todo_items", entity.id, entity.remoteId, data)
            // On a null remoteId the row stays unsynced and is tried again on the next run.
            if (remoteId != null) {
                todoDao.upsert(entity.copy(remoteId = remoteId, synced = true))
                Log.d("SyncManager", "syncTodos: '${entity.title}' → $remoteId")
            }
        }

        // Runs after the upload loop, so local changes are sent before remote copies are written
        // back by localId. Records without a localId are skipped.
        pullRemote("todo_items") { remote ->
            val localId = remote["localId"]?.jsonPrimitive?.contentOrNull ?: return@pullRemote
            // Pulled rows are marked synced, just as uploaded rows are. boolean throws if isDone
            // holds a value other than true or false.
            todoDao.upsert(
                TodoItemEntity(
                    id = localId,
                    remoteId = remote["id"]?.jsonPrimitive?.contentOrNull,
                    title = remote["title"]?.jsonPrimitive?.contentOrNull ?: "",
                    content = remote["content"]?.jsonPrimitive?.contentOrNull ?: "",
                    isDone = remote["isDone"]?.jsonPrimitive?.boolean ?: false,
                    dueDate = remote["dueDate"]?.jsonPrimitive?.longOrNull?.takeIf { it > 0 },
                    createdAt = remote["createdAt"]?.jsonPrimitive?.longOrNull ?: 0L,
                    priority = remote["priority"]?.jsonPrimitive?.intOrNull ?: 0,
                    category = remote["category"]?.jsonPrimitive?.contentOrNull?.ifEmpty { null },
                    location = remote["location"]?.jsonPrimitive?.contentOrNull?.ifEmpty { null },
                    synced = true,
                )
            )
        }
    }

    /**
     * Follows the same push-then-pull order as syncTodos. Fields missing on the server fall back
     * to 0 or "".
     */
    private suspend fun syncJikeTasks() {
        val unsynced = jikeTaskDao.getUnsynced()
        for (entity in unsynced) {
            val data = buildJsonObject {
                put("localId", entity.id)
                put("deviceId", getDeviceId())
                put("userId", api.getUserId())
                put("title", entity.title)
                put("time", entity.time)
                put("prompt", entity.prompt)
                put("repeatMode", entity.repeatMode)
            }
            val remoteId = uploadRecord("jike_tasks", entity.id, entity.remoteId, data)
            if (remoteId != null) {
                jikeTaskDao.upsert(entity.copy(remoteId = remoteId, synced = true))
            }
        }

        pullRemote("jike_tasks") { remote ->
            val localId = remote["localId"]?.jsonPrimitive?.contentOrNull ?: return@pullRemote
            jikeTaskDao.upsert(
                JikeTaskEntity(
                    id = localId,
                    remoteId = remote["id"]?.jsonPrimitive?.contentOrNull,
                    title = remote["title"]?.jsonPrimitive?.contentOrNull ?: "",
                    time = remote["time"]?.jsonPrimitive?.longOrNull ?: 0L,
                    prompt = remote["prompt"]?.jsonPrimitive?.contentOrNull ?: "",
                    repeatMode = remote["repeatMode"]?.jsonPrimitive?.contentOrNull ?: "",
                    synced = true,
                )
            )
        }
    }

}

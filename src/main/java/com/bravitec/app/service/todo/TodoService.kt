package com.bravitec.app.service.todo

import com.bravitec.app.data.local.dao.TodoDao
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.model.entity.TodoItemEntity
import com.bravitec.app.service.calendar.CalendarService
import com.bravitec.app.service.sync.SyncManager
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

@Singleton
class TodoService @Inject constructor(
    private val dao: TodoDao,
    private val calendarService: CalendarService,
    private val syncManager: SyncManager,
    private val pbApi: PocketBaseApi,
) {
    /**
     * Lives as long as this singleton, so launched syncs run on the IO dispatcher independently of
     * the caller's coroutine.
     */
    private val syncScope = CoroutineScope(Dispatchers.IO)

    private fun triggerSync() {
        syncScope.launch {
            // A failed sync is dropped silently, and the caller never learns of it.
            try { syncManager.syncAll() } catch (_: Exception) {}
        }
    }

    fun getAll(): Flow<List<TodoItemEntity>> = dao.getAll()
    fun getActive(): Flow<List<TodoItemEntity>> = dao.getActive()

    suspend fun getById(id: String): TodoItemEntity? = dao.getById(id)

    suspend fun add(title: String, dueDate: Long? = null, priority: Int = 2, category: String? = null, agentSource: String? = null, content: String = "") {
        val item = TodoItemEntity(
            id = UUID.randomUUID().toString(),
            title = title,
            content = content,
            dueDate = dueDate,
            createdAt = System.currentTimeMillis(),
            agentSource = agentSource,
            category = category,
            priority = priority,
        )
        dao.upsert(item)
        triggerSync()
    }

    suspend fun addWithCalendar(title: String, dueDate: Long? = null) {
        add(title, dueDate)
        // The item is always stored, but a calendar event is also created only when the title
        // shows calendar intent and a due date is given; with a null dueDate, no event is made.
        if (calendarService.detectCalendarIntent(title) && dueDate != null) {
            calendarService.createEvent(title, dueDate)
        }
    }

    suspend fun toggle(id: String) {
        // An unknown id returns quietly, with no write and no sync; the update methods below
        // follow the same rule.
        val item = dao.getById(id) ?: return
        // Mark as changed so the next sync pushes it
        dao.upsert(item.copy(isDone = !item.isDone, isSynced = false))
        triggerSync()
    }

    suspend fun updateTitle(id: String, title: String) {
        val item = dao.getById(id) ?: return
        dao.upsert(item.copy(title = title, isSynced = false))
        triggerSync()
    }

    suspend fun updatePriority(id: String, priority: Int) {
        val item = dao.getById(id) ?: return
        dao.upsert(item.copy(priority = priority, isSynced = false))
        triggerSync()
    }

    suspend fun updateDueDate(id: String, dueDate: Long?) {
        val item = dao.getById(id) ?: return
        dao.upsert(item.copy(dueDate = dueDate, isSynced = false))
        triggerSync()
    }

    suspend fun delete(id: String) {
        val item = dao.getById(id)
        // Also delete from PB if synced
        val remoteId = item?.remoteId
        // If the remote delete fails, the error is swallowed and the local row is still removed.
        if (remoteId != null && pbApi.isLoggedIn()) {
            try { pbApi.delete("todo_items", remoteId) } catch (_: Exception) {}
        }
        dao.deleteById(id)
    }

    suspend fun getUnsynced(): List<TodoItemEntity> = dao.getUnsynced()
}

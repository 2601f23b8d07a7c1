/*
 * Stores task records through the local DAO and, on delete, also removes the matching remote
 * record when the API reports a login. Reads and saves touch only the local store.
 */
package com.bravitec.app.service.task

import com.bravitec.app.data.local.dao.JikeTaskDao
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.model.entity.JikeTaskEntity
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class TaskService @Inject constructor(
    private val dao: JikeTaskDao,
    private val pbApi: PocketBaseApi
) {
    fun getAll(): Flow<List<JikeTaskEntity>> = dao.getAll()

    suspend fun getById(id: String): JikeTaskEntity? = dao.getById(id)

    suspend fun save(task: JikeTaskEntity) {
        dao.upsert(task)
    }

    suspend fun delete(id: String) {
        val task = dao.getById(id)
        val remoteId = task?.remoteId
        // Skipped when no row exists for the id or the row has no remoteId, so only the local
        // delete runs.
        if (remoteId != null && pbApi.isLoggedIn()) {
            // A failed remote delete is ignored; the local row is removed regardless.
            try { pbApi.delete("jike_tasks", remoteId) } catch (e: Exception) {}
        }
        dao.deleteById(id)
    }
}

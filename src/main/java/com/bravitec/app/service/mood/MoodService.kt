package com.bravitec.app.service.mood

import com.bravitec.app.data.local.dao.MoodDao
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.model.entity.MoodEntryEntity
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow

@Singleton
class MoodService @Inject constructor(
    private val dao: MoodDao,
    private val pbApi: PocketBaseApi,
) {
    fun getAll(): Flow<List<MoodEntryEntity>> = dao.getAll()

    suspend fun add(mood: String, intensity: Int, content: String) {
        dao.upsert(MoodEntryEntity(id = UUID.randomUUID().toString(), mood = mood, intensity = intensity, content = content))
    }

    suspend fun delete(id: String) {
        // Remote delete is best effort; the local row is removed either way.
        dao.getById(id)?.remoteId?.let {
            if (pbApi.isLoggedIn()) try { pbApi.delete("mood_entries", it) } catch (_: Exception) {}
        }
        dao.deleteById(id)
    }
}

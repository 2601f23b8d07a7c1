package com.bravitec.app.service.vault

import com.bravitec.app.data.local.dao.VaultItemDao
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.model.domain.VaultField
import com.bravitec.app.model.entity.VaultItemEntity
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@Singleton
class VaultService @Inject constructor(
    private val dao: VaultItemDao,
    private val pbApi: PocketBaseApi,
) {
    fun getAll(): Flow<List<VaultItemEntity>> = dao.getAll()

    suspend fun add(category: String, title: String, fields: List<VaultField>) {
        val json = Json.encodeToString(ListSerializer(VaultField.serializer()), fields)
        dao.upsert(VaultItemEntity(id = UUID.randomUUID().toString(), category = category, title = title, fieldsJson = json))
    }

    suspend fun update(entity: VaultItemEntity) {
        dao.upsert(entity)
    }

    suspend fun delete(id: String) {
        // Remote delete is best effort; the local row is removed either way.
        dao.getById(id)?.remoteId?.let {
            if (pbApi.isLoggedIn()) try { pbApi.delete("vault_items", it) } catch (_: Exception) {}
        }
        dao.deleteById(id)
    }
}

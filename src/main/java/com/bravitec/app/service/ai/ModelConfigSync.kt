/*
 * Keeps the active AI models from the PocketBase "ai_models" collection and the chosen model in
 * observable state flows. syncModelConfig fetches and parses records, then restores the saved
 * choice. switchModel saves a user's choice. Both apply the choice through applyModel, which also
 * writes the model's modelId to the keychain.
 */
package com.bravitec.app.service.ai

import android.content.SharedPreferences
import android.util.Log
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.service.security.KeychainService
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

@Singleton
class ModelConfigSync @Inject constructor(
    private val pbApi: PocketBaseApi,
    private val keychain: KeychainService,
    private val prefs: SharedPreferences
) {
    companion object {
        private const val TAG = "ModelConfigSync"
        private const val KEY_SELECTED_MODEL = "selected_model_id"
    }

    private val _availableModels = MutableStateFlow<List<AIModel>>(emptyList())
    val availableModels: StateFlow<List<AIModel>> = _availableModels

    private val _currentModel = MutableStateFlow<AIModel?>(null)
    val currentModel: StateFlow<AIModel?> = _currentModel

    suspend fun syncModelConfig() {
        try {
            // Only one page of at most 20 active records is requested, so any further active
            // models are never listed.
            val records = pbApi.list("ai_models", filter = "isActive=true", perPage = 20)
            // Records that lack id or modelId, or fail to parse, are dropped.
            val models = records.mapNotNull { parseModel(it) }
            _availableModels.value = models

            // With no models, currentModel and the keychain keep their previous values.
            if (models.isEmpty()) {
                Log.d(TAG, "No active models")
                return
            }

            val savedId = prefs.getString(KEY_SELECTED_MODEL, null)
            // If the saved id is missing or no longer active, the first model is used, but the
            // preference is not rewritten.
            val selected = models.firstOrNull { it.id == savedId } ?: models.first()
            applyModel(selected)

            Log.i(TAG, "Synced ${models.size} models, active: ${selected.name}")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to sync: ${e.message}")
        }
    }

    fun switchModel(model: AIModel) {
        prefs.edit().putString(KEY_SELECTED_MODEL, model.id).apply()
        applyModel(model)
    }

    /**
     * The flow and keychain are updated together.
     */
    private fun applyModel(model: AIModel) {
        _currentModel.value = model
        // Store the selected model identifier in the keychain
        keychain.set("ios.aiModelName", model.modelId)
    }

    private fun parseModel(obj: JsonObject): AIModel? {
        return try {
            AIModel(
                id = obj["id"]?.jsonPrimitive?.content ?: return null,
                name = obj["name"]?.jsonPrimitive?.content ?: "未命名",
                provider = obj["provider"]?.jsonPrimitive?.content ?: "",
                modelId = obj["modelId"]?.jsonPrimitive?.content ?: return null,
                capabilities = obj["capabilities"]?.jsonPrimitive?.content ?: "chat"
            )
        } catch (e: Exception) { null }
    }
}

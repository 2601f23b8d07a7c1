package com.bravitec.app.service.sync

import android.util.Log
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.service.security.KeychainService
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

@Singleton
class SyncManager @Inject constructor(
    private val api: PocketBaseApi,
    private val keychainService: KeychainService
) {
    /**
     * Pushes AI configuration values from the keychain to the remote app_config
     * collection, then pulls remote values for keys that are missing locally.
     */
    private suspend fun syncAiConfig() {
        val configKeys = listOf(
            "ios.aiApiKey",
            "ios.aiBaseURL",
            "ios.aiModelName"
        )

        for (key in configKeys) {
            val localValue = keychainService.get(key)
            // Absent or blank local values are skipped, so they never overwrite a remote record.
            if (localValue.isNullOrBlank()) continue

            val data = buildJsonObject {
                put("deviceId", getDeviceId())
                put("userId", api.userId)
                put("key", key)
                put("value", localValue)
            }

            try {
                val existing = api.list(
                    "app_config",
                    filter = "deviceId='${getDeviceId()}' && key='$key'"
                )
                // Creates a record when none matches this deviceId and key, otherwise updates the
                // first match.
                if (existing.isEmpty()) {
                    api.create("app_config", data)
                } else {
                    val recordId = existing.first()["id"]?.jsonPrimitive?.content
                    if (recordId != null) {
                        api.update("app_config", recordId, data)
                    }
                }
            } catch (e: Exception) {
                // A failure on one key is logged and the loop moves on to the next key.
                Log.e("SyncManager", "sync error: ${e.message}")
            }
        }

        // Runs after the push loop, so only keys still blank locally are pulled and pushed values
        // are never overwritten from remote.
        for (key in configKeys) {
            val localValue = keychainService.get(key)
            if (localValue.isNullOrBlank()) {
                try {
                    val records = api.list("app_config", filter = "key='$key'")
                    val value = records.firstOrNull()?.get("value")?.jsonPrimitive?.content
                    // Only a non-blank value from the first returned record is stored.
                    if (!value.isNullOrBlank()) {
                        keychainService.set(key, value)
                    }
                } catch (e: Exception) {
                    Log.e("SyncManager", "sync error: ${e.message}")
                }
            }
        }
    }
}

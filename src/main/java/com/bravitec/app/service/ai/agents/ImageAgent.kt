/*
 * Requests one 1024x1024 image from an OpenAI-compatible images endpoint, using the first synced
 * model whose capabilities include "image". isAvailable applies the same capability test, so
 * callers can check it before calling generateImage, which still returns null when no such model
 * exists. The HTTP call runs synchronously inside the IO dispatcher. Every failure path (no model,
 * HTTP error, empty or unparsable body) ends in null rather than a thrown exception.
 */
package com.bravitec.app.service.ai.agents

import android.util.Log
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.service.ai.ModelConfigSync
import com.bravitec.app.service.ai.OpenAICompatibleClient
import com.bravitec.app.service.security.KeychainService
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

@Singleton
class ImageAgent @Inject constructor(
    private val httpClient: OkHttpClient,
    private val modelSync: ModelConfigSync,
    private val pbApi: PocketBaseApi,
    private val keychain: KeychainService,
) {
    companion object {
        private const val TAG = "ImageAgent"
    }

    /**
     * True when any currently synced model lists "image", the same rule generateImage uses to pick
     * its model.
     */
    fun isAvailable(): Boolean {
        return modelSync.availableModels.value.any { it.capabilities.contains("image") }
    }

    /**
     * Returns the URL of the first generated image, or null on any failure.
     */
    suspend fun generateImage(prompt: String): String? {
        val model = modelSync.availableModels.value
            .firstOrNull { it.capabilities.contains("image") }
            ?: run {
                Log.w(TAG, "No image model available")
                return null
            }

        // The try sits inside withContext, so network and JSON exceptions raised on the IO thread
        // are caught there and become null.
        return withContext(Dispatchers.IO) { try {
            val apiUrl = "${OpenAICompatibleClient.baseUrl(keychain)}/v1/images/generations"
            val body = buildJsonObject {
                put("model", model.modelId)
                put("prompt", prompt)
                put("n", 1)
                put("size", "1024x1024")
            }.toString()

            val request = Request.Builder()
                .url(apiUrl)
                .addHeader("Authorization", "Bearer ${pbApi.authToken}")
                .addHeader("Content-Type", "application/json")
                .post(body.toRequestBody("application/json".toMediaType()))
                .build()

            // execute() blocks, so the request runs on the IO dispatcher.
            val response = httpClient.newCall(request).execute()
            // The body is read before the status check so error text can be logged; a missing body
            // throws, and the catch below turns that into null.
            val responseBody = response.body?.string() ?: throw IOException("Empty response")
            if (!response.isSuccessful) {
                Log.e(TAG, "Image API error ${response.code}: $responseBody")
                return@withContext null
            }
            val json = Json.parseToJsonElement(responseBody).jsonObject
            // Only the first element of "data" is used; a missing "data" array or "url" field
            // yields null without any log entry.
            val data = json["data"]?.jsonArray?.firstOrNull()?.jsonObject
            data?.get("url")?.jsonPrimitive?.content
        } catch (e: Exception) {
            Log.e(TAG, "Image generation failed: ${e.message}")
            null
        } }
    }
}

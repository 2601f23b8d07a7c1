package com.bravitec.app.data.remote

import android.content.SharedPreferences
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Client for the PocketBase REST API. The session (token and user id) is kept in the injected
 * preferences, so it survives process restarts. The server address is the `pocketbase_url`
 * preference, read on every request.
 */
@Singleton
class PocketBaseApi @Inject constructor(
    private val httpClient: OkHttpClient,
    private val prefs: SharedPreferences,
) {
    companion object {
        private const val DEFAULT_URL = "https://api.service.example"
        private const val KEY_URL = "pocketbase_url"
        private const val KEY_TOKEN = "pb_auth_token"
        private const val KEY_USER_ID = "pb_user_id"
        /** Page size used when list() walks a whole collection. */
        private const val PAGE_SIZE = 200
    }

    private val baseUrl: String
        get() = (prefs.getString(KEY_URL, null)?.takeIf { it.isNotBlank() } ?: DEFAULT_URL).trimEnd('/')

    val authToken: String? get() = prefs.getString(KEY_TOKEN, null)

    fun isLoggedIn(): Boolean = !authToken.isNullOrBlank()

    fun getUserId(): String? = prefs.getString(KEY_USER_ID, null)

    suspend fun login(email: String, password: String) {
        val res = send("POST", "/api/collections/users/auth-with-password", body = buildJsonObject {
            put("identity", email)
            put("password", password)
        })
        val token = res["token"]?.jsonPrimitive?.content ?: throw IOException("Invalid auth response")
        val userId = res["record"]?.jsonObject?.get("id")?.jsonPrimitive?.content
        prefs.edit().putString(KEY_TOKEN, token).putString(KEY_USER_ID, userId).apply()
    }

    suspend fun register(email: String, password: String) {
        send("POST", "/api/collections/users/records", body = buildJsonObject {
            put("email", email)
            put("password", password)
            put("passwordConfirm", password)
        })
        login(email, password)
    }

    fun logout() {
        prefs.edit().remove(KEY_TOKEN).remove(KEY_USER_ID).apply()
    }

    /** With perPage null every page is fetched; otherwise only the first page of that size. */
    suspend fun list(collection: String, filter: String? = null, perPage: Int? = null): List<JsonObject> {
        val items = mutableListOf<JsonObject>()
        var page = 1
        while (true) {
            val query = mutableMapOf("perPage" to "${perPage ?: PAGE_SIZE}", "page" to "$page")
            if (filter != null) query["filter"] = filter
            val res = send("GET", "/api/collections/$collection/records", query = query)
            res["items"]?.jsonArray?.forEach { items += it.jsonObject }
            val totalPages = res["totalPages"]?.jsonPrimitive?.intOrNull ?: 1
            if (perPage != null || page >= totalPages) break
            page++
        }
        return items
    }

    suspend fun create(collection: String, data: JsonObject): JsonObject =
        send("POST", "/api/collections/$collection/records", body = data)

    suspend fun update(collection: String, id: String, data: JsonObject): JsonObject =
        send("PATCH", "/api/collections/$collection/records/$id", body = data)

    suspend fun delete(collection: String, id: String) {
        send("DELETE", "/api/collections/$collection/records/$id")
    }

    /**
     * Sends one request with the stored token and returns the JSON reply (empty for 204). A non-2xx
     * status throws an IOException carrying the server's message.
     */
    private suspend fun send(
        method: String,
        path: String,
        body: JsonObject? = null,
        query: Map<String, String> = emptyMap(),
    ): JsonObject = withContext(Dispatchers.IO) {
        val url = "$baseUrl$path".toHttpUrl().newBuilder()
            .apply { query.forEach { (k, v) -> addQueryParameter(k, v) } }
            .build()
        val request = Request.Builder()
            .url(url)
            .method(method, body?.toString()?.toRequestBody("application/json".toMediaType()))
            .apply { authToken?.let { addHeader("Authorization", it) } }
            .build()
        httpClient.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                val message = try {
                    Json.parseToJsonElement(text).jsonObject["message"]?.jsonPrimitive?.content
                } catch (_: Exception) { null }
                throw IOException(message ?: "HTTP ${response.code}")
            }
            if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text).jsonObject
        }
    }
}

/*
 * Sends chat requests to a chat-completions endpoint and returns the assistant's reply, either as
 * one string or as a flow of text pieces. It also uploads a file with a prompt for analysis. Both
 * chat paths build the JSON body with buildRequestBody and the authorised POST with buildRequest.
 * The base URL, model name and auth header are read again on each request, so a changed setting or
 * login takes effect on the next call. Token usage found in any reply is reported through the
 * onUsage callback.
 */
package com.bravitec.app.service.ai

import android.content.Context
import android.net.Uri
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.service.security.KeychainService
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Scoped as a singleton, so onUsage is one shared slot: the last assignment receives usage from
 * every request made through this instance.
 */
@Singleton
class OpenAICompatibleClient @Inject constructor(
    private val httpClient: OkHttpClient,
    private val keychain: KeychainService,
    private val pbApi: PocketBaseApi,
) {
    companion object {
        private const val DEFAULT_MODEL = "qwen3-coder-next"
        /**
         * Keychain keys for the optional model and base URL overrides; a blank stored value counts
         * as unset.
         */
        private const val KEY_MODEL = "ios.aiModelName"
        private const val KEY_BASE_URL = "ios.aiBaseURL"

        /** AI 平台代理 API 端点：设置里填了 Base URL 时用它，否则用内置地址 */
        fun baseUrl(keychain: KeychainService): String =
            keychain[KEY_BASE_URL]?.takeIf { it.isNotBlank() }?.trimEnd('/') ?: "https://api.service.example/ai"
    }

    private val proxyUrl: String get() = baseUrl(keychain)

    /**
     * Runs on the IO dispatcher thread in chat, and on OkHttp's callback thread in streamChat. It
     * fires only when the input or output count is positive.
     */
    var onUsage: ((UsageInfo) -> Unit)? = null

    data class UsageInfo(val inputTokens: Int, val outputTokens: Int, val model: String)

    val modelDisplayName: String get() = modelName

    /** 平台代理模式始终可用 */
    val isConfigured: Boolean get() = true

    /** 可选的自定义模型名，未设置或为空时使用默认值 */
    private val modelName: String get() = keychain.get(KEY_MODEL)?.takeIf { it.isNotBlank() } ?: DEFAULT_MODEL

    /** 对话历史消息 */
    data class ChatTurn(val role: String, val content: String)

    /**
     * Uses a blocking execute on the IO dispatcher. The body is read before the status check, so
     * an error message can include the server's text.
     */
    suspend fun chat(message: String, systemPrompt: String = "", history: List<ChatTurn> = emptyList()): String = withContext(Dispatchers.IO) {
        val body = buildRequestBody(message, systemPrompt, stream = false, history = history)
        val request = buildRequest(body)
        val response = httpClient.newCall(request).execute()
        val responseBody = response.body?.string() ?: throw java.io.IOException("Empty response")
        if (!response.isSuccessful) throw java.io.IOException("API error ${response.code}: $responseBody")
        val json = Json.parseToJsonElement(responseBody).jsonObject

        // 提取 token 用量
        json["usage"]?.jsonObject?.let { usage ->
            val input = usage["prompt_tokens"]?.jsonPrimitive?.intOrNull ?: 0
            val output = usage["completion_tokens"]?.jsonPrimitive?.intOrNull ?: 0
            // A usage object whose counts are both missing or zero, e.g. {"prompt_tokens":0},
            // reports nothing.
            if (input > 0 || output > 0) onUsage?.invoke(UsageInfo(input, output, modelName))
        }

        /**
         * Only the first choice is used. A missing choices array, message or content field all end
         * in the same IOException.
         */
        json["choices"]?.jsonArray?.firstOrNull()?.jsonObject?.get("message")
            ?.jsonObject?.get("content")?.jsonPrimitive?.content
            ?: throw java.io.IOException("Invalid response format")
    }

    /** imageDataUrl: 可选图片（data: URL），作为 image_url 内容段随用户消息发送 */
    fun streamChat(message: String, systemPrompt: String = "", history: List<ChatTurn> = emptyList(), imageDataUrl: String? = null): Flow<String> = callbackFlow {
        // callbackFlow is cold, so each collection of the returned flow makes a new HTTP call.
        val body = buildRequestBody(message, systemPrompt, stream = true, history = history, imageDataUrl = imageDataUrl)
        val request = buildRequest(body)
        val call = httpClient.newCall(request)
        // enqueue returns at once; the callback feeds the channel from another thread until close
        // is called.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: java.io.IOException) { close(e) }
            override fun onResponse(call: Call, response: Response) {
                // A non-2xx status closes the flow with an error carrying only the code, unlike
                // chat, which includes the body text.
                if (!response.isSuccessful) {
                    response.close()
                    close(java.io.IOException("API error ${response.code}"))
                    return
                }
                try {
                    val reader = response.body?.charStream()?.buffered() ?: run { close(java.io.IOException("Empty body")); return }
                    // Reads the event stream line by line. Only "data: " lines carry chunks; the
                    // "[DONE]" line, blank lines and any other lines are skipped.
                    reader.forEachLine { line ->
                        if (line.startsWith("data: ") && line != "data: [DONE]") {
                            val data = line.removePrefix("data: ").trim()
                            if (data.isNotEmpty()) {
                                try {
                                    // Any exception in this block, including a malformed or
                                    // unexpected chunk, is caught by the inner catch, so one bad
                                    // line does not end the stream.
                                    val chunk = Json.parseToJsonElement(data).jsonObject
                                    val delta = chunk["choices"]?.jsonArray?.firstOrNull()?.jsonObject
                                        ?.get("delta")?.jsonObject?.get("content")?.jsonPrimitive?.content
                                    // Null or empty deltas are not emitted, so the collector only
                                    // receives text.
                                    // Blocking here until the collector has room drops no piece.
                                    if (!delta.isNullOrEmpty()) trySendBlocking(delta)

                                    // 检测流式响应中的 usage 信息
                                    chunk["usage"]?.jsonObject?.let { usage ->
                                        val input = usage["prompt_tokens"]?.jsonPrimitive?.intOrNull ?: 0
                                        val output = usage["completion_tokens"]?.jsonPrimitive?.intOrNull ?: 0
                                        // Each chunk with positive counts triggers onUsage, so
                                        // usage sent in several chunks is reported once per chunk.
                                        if (input > 0 || output > 0) onUsage?.invoke(UsageInfo(input, output, modelName))
                                    }
                                } catch (ignored: Exception) { }
                            }
                        }
                    }
                    // The end of the body completes the flow normally. A read error goes to
                    // close(e) below, so the collector receives it as an exception.
                    close()
                } catch (e: Exception) {
                    close(e)
                }
            }
        })
        // Holds the flow open until close is called. If the collector cancels first, the HTTP call
        // is cancelled too.
        awaitClose { call.cancel() }
    }

    /** 文件分析结果 */
    data class FileAnalysisResult(val result: String, val filename: String, val mime: String)

    /**
     * 发送文件 + 提示词给 AI 分析。
     * 使用 multipart/form-data 上传到平台 /v1/file/analyze 端点。
     * @param context Android Context，用于通过 contentResolver 读取 URI
     */
    suspend fun analyzeFile(
        context: Context,
        uri: Uri,
        prompt: String,
    ): FileAnalysisResult = withContext(Dispatchers.IO) {
        val contentResolver = context.contentResolver
        /**
         * Falls back to a generic binary type when the resolver does not know the MIME type.
         */
        val mime = contentResolver.getType(uri) ?: "application/octet-stream"
        /**
         * Keeps only the text after the last '/' in the last path segment, e.g.
         * "primary:Docs/a.pdf" gives "a.pdf". With no segment, the name is "file".
         */
        val filename = uri.lastPathSegment?.substringAfterLast("/") ?: "file"

        // 读取文件数据
        val inputStream = contentResolver.openInputStream(uri)
            ?: throw java.io.IOException("Cannot read file")
        val fileBytes = inputStream.use {
            // The limit is 10 * 1024 * 1024 = 10,485,760 bytes, checked on the bytes read. A file
            // of exactly that size passes.
            val maxSize = 10 * 1024 * 1024
            val bytes = it.readBytes()
            if (bytes.size > maxSize) throw java.io.IOException("文件过大（最大10MB），请选择较小的文件")
            bytes
        }

        /**
         * The same boundary string goes into both the body and the Content-Type header, so the
         * server can split the parts.
         */
        val boundary = "----BraviTec${System.currentTimeMillis()}"

        // 构建 multipart/form-data body
        val bodyBytes = buildMultipartBody(boundary, filename, mime, fileBytes, prompt)

        /**
         * Logged-in users send their bearer token and others send a fixed guest value, the same
         * rule as buildRequest.
         */
        val authToken = if (pbApi.isLoggedIn()) "Bearer ${pbApi.authToken}" else "Guest bravitec-android"
        val request = Request.Builder()
            .url("$proxyUrl/v1/file/analyze")
            .addHeader("Authorization", authToken)
            .addHeader("Content-Type", "multipart/form-data; boundary=$boundary")
            .post(bodyBytes.toRequestBody("multipart/form-data; boundary=$boundary".toMediaType()))
            .build()

        val response = httpClient.newCall(request).execute()
        val responseBody = response.body?.string()
            ?: throw java.io.IOException("Empty response")

        if (!response.isSuccessful) {
            throw java.io.IOException("API error ${response.code}: $responseBody")
        }

        /**
         * Missing result, filename or mime fields fall back to a fixed failure text, the local
         * filename and the local MIME type.
         */
        val json = Json.parseToJsonElement(responseBody).jsonObject
        FileAnalysisResult(
            result = json["result"]?.jsonPrimitive?.content ?: "分析失败",
            filename = json["filename"]?.jsonPrimitive?.content ?: filename,
            mime = json["mime"]?.jsonPrimitive?.content ?: mime,
        )
    }

    /** 构建 multipart/form-data body（raw bytes） */
    private fun buildMultipartBody(
        boundary: String,
        filename: String,
        mime: String,
        fileBytes: ByteArray,
        prompt: String,
    ): ByteArray {
        val baos = java.io.ByteArrayOutputStream()

        // Each header line ends in CRLF as multipart requires. Text is encoded as UTF-8.
        fun writeLine(s: String) { baos.write((s + "\r\n").toByteArray(Charsets.UTF_8)) }

        // prompt 字段
        writeLine("--$boundary")
        writeLine("Content-Disposition: form-data; name=\"prompt\"")
        writeLine("")
        // The prompt is written as-is. The CRLF after it ends the part and is not part of the
        // value.
        writeLine(prompt)

        // file 字段
        writeLine("--$boundary")
        writeLine("Content-Disposition: form-data; name=\"file\"; filename=\"$filename\"")
        writeLine("Content-Type: $mime")
        writeLine("")
        // The raw file bytes follow the blank line, then a CRLF before the closing boundary.
        baos.write(fileBytes)
        baos.write("\r\n".toByteArray(Charsets.UTF_8))

        // closing boundary
        writeLine("--$boundary--")

        return baos.toByteArray()
    }

    /**
     * Messages go in this order: system (only if non-blank), the history turns in list order, then
     * the new user message. E.g. a blank systemPrompt with two history turns gives three messages.
     */
    private fun buildRequestBody(message: String, systemPrompt: String, stream: Boolean, history: List<ChatTurn> = emptyList(), imageDataUrl: String? = null): String {
        return buildJsonObject {
            put("model", modelName)
            put("messages", buildJsonArray {
                if (systemPrompt.isNotBlank()) add(buildJsonObject { put("role", "system"); put("content", systemPrompt) })
                // 对话历史
                history.forEach { turn ->
                    add(buildJsonObject { put("role", turn.role); put("content", turn.content) })
                }
                // Without an image, content is a plain string. With one, it becomes an array
                // holding a text part and an image_url part.
                if (imageDataUrl == null) add(buildJsonObject { put("role", "user"); put("content", message) })
                else add(buildJsonObject {
                    put("role", "user")
                    put("content", buildJsonArray {
                        add(buildJsonObject { put("type", "text"); put("text", message) })
                        add(buildJsonObject { put("type", "image_url"); put("image_url", buildJsonObject { put("url", imageDataUrl) }) })
                    })
                })
            })
            // When true, the server replies with the "data: " line format that streamChat parses.
            put("stream", stream)
        }.toString()
    }

    private fun buildRequest(body: String): Request {
        // Read per request, so logging in or out changes the header on the next call.
        val authToken = if (pbApi.isLoggedIn()) "Bearer ${pbApi.authToken}" else "Guest bravitec-android"
        return Request.Builder()
            .url("$proxyUrl/v1/chat/completions")
            .addHeader("Authorization", authToken)
            .addHeader("Content-Type", "application/json")
            .post(body.toRequestBody("application/json".toMediaType()))
            .build()
    }

}

// Stand-in for the AI proxy used by OpenAICompatibleClient, ImageAgent and the settings wipe:
// OpenAI-style chat (JSON and SSE), file analysis, image generation, user wipe. A rule-based echo,
// not a model: every answer is computed from the request. Given the PocketBase stand-in (the same
// server's other face), the wipe deletes the records of the user whose token it carries.
package com.bravitec.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.serialization.json.*

class AiStub(port: Int = 0, private val pocketBase: PocketBaseStub? = null) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    /** Same shape as the app's proxy URL; routes match on the `/v1/...` suffix. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/ai"

    init {
        server.createContext("/") { ex -> handle(ex) }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val bytes = ex.requestBody.readBytes()
        // Any non-blank Authorization header passes here, while the OpenAI API rejects an unknown
        // key with 401.
        if (ex.requestHeaders.getFirst("Authorization").isNullOrBlank()) return json(ex, 401, error("missing Authorization"))
        fun body() = Json.parseToJsonElement(bytes.decodeToString()).jsonObject
        when {
            path.endsWith("/v1/chat/completions") -> chat(ex, body())
            path.endsWith("/v1/file/analyze") -> analyze(ex, bytes)
            path.endsWith("/v1/images/generations") -> {
                val prompt = body()["prompt"]?.jsonPrimitive?.content.orEmpty()
                // The URL is built from the prompt's hash and length, and this server serves
                // nothing under /images, whereas the OpenAI API's URL leads to the generated
                // image.
                val url = "$baseUrl/images/${prompt.hashCode().toUInt().toString(16)}-${prompt.length}.png"
                json(ex, 200, buildJsonObject { put("data", buildJsonArray { add(buildJsonObject { put("url", url) }) }) })
            }
            path.endsWith("/v1/user/wipe") -> {
                val token = ex.requestHeaders.getFirst("Authorization").removePrefix("Bearer ")
                if (pocketBase?.wipeUser(token) != true) return json(ex, 401, error("unknown token"))
                json(ex, 200, buildJsonObject { put("success", true) })
            }
            else -> json(ex, 404, error("unknown path $path"))
        }
    }

    // The request's model field is never read, while the OpenAI API requires it and rejects an
    // unknown model.
    private fun chat(ex: HttpExchange, req: JsonObject) {
        val messages = req["messages"]?.jsonArray.orEmpty().map { it.jsonObject }
        fun of(role: String) = messages.filter { it["role"]?.jsonPrimitive?.content == role }.map { text(it["content"]) }
        // An image part (a data: URL) is described by its type and size.
        val image = (messages.lastOrNull { it["role"]?.jsonPrimitive?.content == "user" }?.get("content") as? JsonArray)
            ?.firstNotNullOfOrNull { (it as? JsonObject)?.get("image_url")?.jsonObject?.get("url")?.jsonPrimitive?.content }
        val reply = answer(of("system").joinToString("\n"), of("user").lastOrNull().orEmpty()) +
            (image?.let { " [${it.substringAfter("data:").substringBefore(";")}, ${it.substringAfter(",").length} base64 chars]" } ?: "")
        // Usage counts characters, not tokens as OpenAI's tokenizer does; a 12-character reply
        // gives completion_tokens 12.
        val usage = buildJsonObject { put("prompt_tokens", messages.sumOf { text(it["content"]).length }); put("completion_tokens", reply.length) }
        fun choice(key: String, content: String) = buildJsonArray { add(buildJsonObject { put(key, buildJsonObject { put("content", content) }) }) }
        if (req["stream"]?.jsonPrimitive?.booleanOrNull != true) {
            return json(ex, 200, buildJsonObject { put("choices", choice("message", reply)); put("usage", usage) })
        }
        ex.responseHeaders.add("Content-Type", "text/event-stream")
        ex.sendResponseHeaders(200, 0)
        ex.responseBody.bufferedWriter().use { w ->
            fun event(data: Any) { w.write("data: $data\n\n"); w.flush() }
            // Each delta is a whole word with its trailing spaces, not a model token.
            Regex("\\S+\\s*|\\s+").findAll(reply).forEach { event(buildJsonObject { put("choices", choice("delta", it.value)) }) }
            // This usage chunk is sent on every stream, while OpenAI sends it only when
            // stream_options.include_usage is true.
            event(buildJsonObject { put("choices", JsonArray(emptyList())); put("usage", usage) })
            event("[DONE]")
        }
    }

    /** A message content: a string, or the text parts of a multimodal array. */
    private fun text(content: JsonElement?): String = when (content) {
        is JsonPrimitive -> content.content
        is JsonArray -> content.mapNotNull { (it as? JsonObject)?.get("text")?.jsonPrimitive?.content }.joinToString(" ")
        else -> ""
    }

    /**
     * Echoes the user's text unless the instructions ask for JSON; then items from the text after the
     * last "文本:"/"text:" (else the last line): {type,name,amount,icon} for "expense|bigticket",
     * [{title,priority,datetime}] for todos, else [{name,amount,icon}].
     */
    private fun answer(system: String, user: String): String {
        val marker = Regex("(?:文本|text)\\s*[：:]", RegexOption.IGNORE_CASE).findAll(user).lastOrNull()
        val src = marker?.let { user.substring(it.range.last + 1) } ?: user.lines().lastOrNull { it.isNotBlank() }.orEmpty()
        val instructions = system + "\n" + user.substringBeforeLast(src)
        if (!instructions.contains("json", ignoreCase = true)) return "You said: ${user.trim()}"
        if (instructions.contains("expense|bigticket")) {
            val (name, a) = pairs(src).firstOrNull() ?: return "{}"
            return buildJsonObject { put("type", if (a >= 500) "bigticket" else "expense"); put("name", name); put("amount", num(a)); put("icon", "💰") }.toString()
        }
        if (!Regex("todo|待办", RegexOption.IGNORE_CASE).containsMatchIn(instructions)) return items(pairs(src)).toString()
        val cue = Regex("remind me to|remind me|todo:?|need to|have to|must|记得|提醒我|提醒|待办|需要", RegexOption.IGNORE_CASE)
        return buildJsonArray {
            for (clause in src.split(Regex("[,，;；。.\\n]|\\band\\b")).filter { cue.containsMatchIn(it) }) {
                val title = clause.replace(cue, "").trim(' ', ':', '：')
                if (title.isEmpty()) continue
                val priority = listOf("urgent|紧急" to 4, "important|重要" to 3)
                    .firstOrNull { Regex(it.first, RegexOption.IGNORE_CASE).containsMatchIn(clause) }?.second ?: 2
                add(buildJsonObject { put("title", title); put("priority", priority); put("datetime", "") })
            }
        }.toString()
    }

    /** "coffee 25", "午饭花了35元", "tea: ¥12.5" → name to amount, one per clause. */
    private fun pairs(text: String) = text.split(Regex("[,，;；、和元块\\n]|\\band\\b")).mapNotNull { part ->
        Regex("(\\p{L}+?)\\s*(?:花了|花|用了|spent|for|costs?|[:：])?\\s*[¥￥$]?\\s*(\\d+(?:\\.\\d+)?)").find(part)
            ?.let { it.groupValues[1] to it.groupValues[2].toDouble() }
    }

    private fun num(a: Double) = if (a % 1.0 == 0.0) JsonPrimitive(a.toLong()) else JsonPrimitive(a)

    private fun items(pairs: List<Pair<String, Double>>) = buildJsonArray {
        pairs.forEach { (name, a) -> add(buildJsonObject { put("name", name); put("amount", num(a)); put("icon", "💰") }) }
    }

    /** Multipart parts `prompt` and `file`; pairs in a text file come back after a `---data---` marker. */
    private fun analyze(ex: HttpExchange, bytes: ByteArray) {
        val boundary = ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.substringBefore(";")?.trim('"')
        if (boundary.isNullOrEmpty()) return json(ex, 400, error("multipart boundary missing"))
        fun utf8(s: String) = String(s.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
        val parts = String(bytes, Charsets.ISO_8859_1).split("--$boundary").mapNotNull { p ->
            val head = p.substringBefore("\r\n\r\n", "")
            Regex("name=\"([^\"]*)\"").find(head)?.let { it.groupValues[1] to (head to p.substringAfter("\r\n\r\n").removeSuffix("\r\n")) }
        }.toMap()
        val (head, content) = parts["file"] ?: return json(ex, 400, error("file part missing"))
        val filename = utf8(Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: "file")
        val mime = Regex("Content-Type:\\s*(\\S+)", RegexOption.IGNORE_CASE).find(head)?.groupValues?.get(1) ?: "application/octet-stream"
        var result = "Analyzed $filename ($mime, ${content.length} bytes) for: ${utf8(parts["prompt"]?.second.orEmpty())}"
        val found = if (mime.startsWith("text/")) pairs(utf8(content)) else emptyList()
        if (found.isNotEmpty()) result += "\n---data---\n" + buildJsonObject { put("type", "expenses"); put("items", items(found)) }
        json(ex, 200, buildJsonObject { put("result", result); put("filename", filename); put("mime", mime) })
    }

    private fun error(message: String) = buildJsonObject { put("error", buildJsonObject { put("message", message) }) }

    private fun json(ex: HttpExchange, code: Int, body: JsonObject) {
        val out = body.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, out.size.toLong())
        ex.responseBody.use { it.write(out) }
    }
}

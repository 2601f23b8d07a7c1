// Stand-in for the PocketBase server that PocketBaseApi talks to: users, schemaless record
// collections with paging and simple filters. In-memory; no subscription records (free plan).
package com.bravitec.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.serialization.json.*

class PocketBaseStub(port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    private val collections = mutableMapOf<String, LinkedHashMap<String, JsonObject>>()
    private val users = mutableMapOf<String, Pair<JsonObject, String>>() // email -> (record, password)
    private val tokens = mutableMapOf<String, String>() // token -> user id
    private val clock = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    private var lastMs = 0L

    init {
        server.createContext("/") { ex -> synchronized(this) { handle(ex) } }
        put("ai_models", buildJsonObject {
            put("name", "Stub Model"); put("provider", "stub"); put("modelId", "stub-model")
            put("capabilities", "chat,image"); put("isActive", true)
        })
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    /** Stores a record directly (no auth), adding id/created/updated; returns the stored record. */
    @Synchronized
    fun put(collection: String, record: JsonObject): JsonObject {
        val now = now()
        val id = record["id"]?.jsonPrimitive?.content ?: newId(15)
        // No collectionId or collectionName is added, though PocketBase puts both on each record,
        // and a supplied id is kept without checks.
        val stored = JsonObject(mapOf("id" to JsonPrimitive(id), "created" to JsonPrimitive(now)) + record + ("updated" to JsonPrimitive(now)))
        collections.getOrPut(collection) { LinkedHashMap() }[id] = stored
        return stored
    }

    /** Deletes every record whose `userId` is the token's user; false for a token it doesn't know. */
    @Synchronized
    fun wipeUser(token: String): Boolean {
        val userId = tokens[token] ?: return false
        collections.values.forEach { records -> records.values.removeAll { it["userId"]?.jsonPrimitive?.content == userId } }
        return true
    }

    /** Strictly increasing times, so `updated>'…'` never misses a record written in the same ms. */
    private fun now(): String {
        lastMs = maxOf(System.currentTimeMillis(), lastMs + 1)
        return clock.format(lastMs)
    }

    private fun newId(n: Int) = (1..n).map { "abcdefghijklmnopqrstuvwxyz0123456789".random() }.joinToString("")

    private fun handle(ex: HttpExchange) {
        val m = Regex("/api/collections/(\\w+)/(records|auth-with-password)(?:/(\\w+))?").matchEntire(ex.requestURI.path.trimEnd('/'))
            ?: return reply(ex, 404, error(404, "Not found."))
        val (col, kind, id) = m.destructured
        val body = ex.requestBody.readBytes().decodeToString().ifBlank { "{}" }.let { Json.parseToJsonElement(it).jsonObject }
        fun str(k: String) = body[k]?.jsonPrimitive?.content.orEmpty()
        val method = ex.requestMethod
        if (col == "users" && method == "POST" && kind == "auth-with-password") {
            val user = users[str("identity")]?.takeIf { it.second == str("password") }
                ?: return reply(ex, 400, error(400, "Failed to authenticate."))
            // The token is a random 40-character string that never expires, not a signed JWT as
            // PocketBase issues.
            val token = newId(40).also { tokens[it] = user.first.getValue("id").jsonPrimitive.content }
            return reply(ex, 200, buildJsonObject { put("token", token); put("record", user.first) })
        }
        if (col == "users" && method == "POST" && id.isEmpty()) {
            val email = str("email")
            if (!email.contains("@") || users.containsKey(email) || str("password").length < 8 || str("password") != str("passwordConfirm"))
                return reply(ex, 400, error(400, "Failed to create record."))
            val now = now()
            val record = buildJsonObject { put("id", newId(15)); put("email", email); put("created", now); put("updated", now) }
            users[email] = record to str("password")
            return reply(ex, 200, record)
        }
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        // No API rules apply: ai_models can be read without a token, and any known token reads and
        // changes every record of every collection, whereas PocketBase checks each collection's
        // own rules.
        if (!(method == "GET" && col == "ai_models") && token !in tokens.keys) return reply(ex, 401, error(401, "Valid auth token required."))
        // An unknown collection is created on first use, where PocketBase answers 404.
        val records = collections.getOrPut(col) { LinkedHashMap() }
        when {
            method == "GET" && id.isEmpty() -> {
                val q = (ex.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
                    .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
                val all = try {
                    // Only terms joined by && are read; ||, parentheses and operators such as ~
                    // are not understood here, though PocketBase's filter syntax has them.
                    records.values.filter { r -> q["filter"].isNullOrBlank() || q["filter"]!!.split("&&").all { matches(r, it) } }
                } catch (e: IllegalArgumentException) {
                    return reply(ex, 400, error(400, "Invalid filter parameters."))
                }
                // The sort, fields and expand parameters are ignored, and items come in insertion
                // order.
                val perPage = q["perPage"]?.toIntOrNull()?.coerceAtLeast(1) ?: 30
                val page = q["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
                reply(ex, 200, buildJsonObject {
                    put("page", page); put("perPage", perPage); put("totalItems", all.size)
                    put("totalPages", (all.size + perPage - 1) / perPage)
                    put("items", JsonArray(all.drop((page - 1) * perPage).take(perPage)))
                })
            }
            method == "POST" && id.isEmpty() -> reply(ex, 200, put(col, JsonObject(body - "created" - "updated")))
            id.isEmpty() || id !in records -> reply(ex, 404, error(404, "Not found."))
            method == "PATCH" -> {
                records[id] = JsonObject(records.getValue(id) + (body - "id" - "created") + ("updated" to JsonPrimitive(now())))
                reply(ex, 200, records.getValue(id))
            }
            method == "DELETE" -> { records.remove(id); reply(ex, 204, null) }
            else -> reply(ex, 405, error(405, "Method not allowed."))
        }
    }

    /** One `field op value` term; quoted values compare as strings, bare numbers as numbers. */
    private fun matches(r: JsonObject, term: String): Boolean {
        val (k, op, v) = Regex("\\s*(\\w+)\\s*(!=|>=|<=|=|>|<)\\s*(.*?)\\s*").matchEntire(term)?.destructured
            ?: throw IllegalArgumentException(term)
        val quoted = v.length >= 2 && (v[0] == '\'' || v[0] == '"') && v.last() == v[0]
        val want = if (quoted) v.substring(1, v.length - 1) else v
        val have = (r[k] as? JsonPrimitive)?.takeUnless { it is JsonNull }?.content.orEmpty()
        val c = if (quoted) have.compareTo(want)
            else want.toDoubleOrNull()?.let { w -> have.toDoubleOrNull()?.compareTo(w) } ?: have.compareTo(want)
        return when (op) { "=" -> c == 0; "!=" -> c != 0; ">" -> c > 0; "<" -> c < 0; ">=" -> c >= 0; else -> c <= 0 }
    }

    private fun error(code: Int, message: String) = buildJsonObject { put("code", code); put("message", message); put("data", JsonObject(emptyMap())) }

    private fun reply(ex: HttpExchange, code: Int, json: JsonObject?) {
        if (json == null) { ex.sendResponseHeaders(code, -1); ex.close(); return }
        val bytes = json.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}

/*
 * Runs PocketBaseApi against a local PocketBaseStub that is started before and stopped after each
 * test. The stub's base URL is written under pocketbase_url into cleared shared preferences. One
 * test checks that a session survives a new PocketBaseApi over the same prefs and ends for every
 * instance on logout. The other covers create, update, delete, filters and paging. Calls run
 * inside runBlocking, so each request finishes before the next line runs.
 */
package com.bravitec.app.data.remote

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.bravitec.stubs.PocketBaseStub
import java.io.IOException
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PocketBaseApiTest {
    private val stub = PocketBaseStub()
    private lateinit var prefs: SharedPreferences

    /**
     * Every call creates a new instance over the same prefs, so anything kept only in prefs
     * carries over between instances.
     */
    private fun api() = PocketBaseApi(OkHttpClient(), prefs)

    /**
     * getValue throws NoSuchElementException when the key is absent, so a missing field fails the
     * test at once.
     */
    private fun JsonObject.str(key: String) = getValue(key).jsonPrimitive.content

    @Before
    fun setUp() {
        stub.start()
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("bravitec_prefs", Context.MODE_PRIVATE)
        // clear() removes any session left by an earlier test. commit() writes synchronously, so
        // the URL is stored before the first api() call.
        prefs.edit().clear().putString("pocketbase_url", stub.baseUrl).commit()
    }

    @After
    fun tearDown() = stub.stop()

    @Test
    fun sessionIsKeptInPrefsUntilLogout() = runBlocking {
        val api = api()
        api.register("ann@example.com", "secret-123")
        assertTrue(api.isLoggedIn())

        // A new instance over the same prefs (process restart) keeps the session and the token works.
        val restarted = api()
        assertEquals(api.getUserId(), restarted.getUserId())
        assertTrue(restarted.list("notes").isEmpty())

        restarted.logout()
        // Logout through the second instance is seen by the first, so the test expects isLoggedIn
        // and getUserId to reflect prefs rather than per-instance state.
        assertFalse(api.isLoggedIn())
        assertNull(api.getUserId())
        try {
            api.login("ann@example.com", "wrong-pass")
            fail("login with a wrong password must throw")
        } catch (e: IOException) {
            // A rejected login must surface as IOException carrying exactly this message.
            assertEquals("Failed to authenticate.", e.message)
        }
        api.login("ann@example.com", "secret-123")
        assertTrue(api().isLoggedIn())
    }

    @Test
    fun recordCrudPagingAndFilters() = runBlocking {
        val api = api()
        api.register("bob@example.com", "secret-123")
        val created = api.create("notes", buildJsonObject { put("title", "a"); put("done", false) })
        val id = created.str("id")
        val updated = api.update("notes", id, buildJsonObject { put("done", true) })
        // The updated values are compared as strings, in lexical order.
        assertTrue(updated.str("updated") > created.str("updated"))

        // The second positional argument is the filter, and && requires both conditions, so only
        // the note just marked done with title a matches.
        assertEquals(listOf(id), api.list("notes", "done=true && title='a'").map { it.str("id") })
        assertTrue(api.list("notes", filter = "done=false").isEmpty())
        // updated uses strict greater-than: the note changed after its create time matches, and
        // nothing is newer than the update.
        assertEquals(1, api.list("notes", "updated>'${created.str("updated")}'").size)
        assertTrue(api.list("notes", "updated>'${updated.str("updated")}'").isEmpty())
        assertEquals(1, api.list("ai_models", filter = "isActive=true", perPage = 20).size)
        assertTrue(api.list("subscriptions", "userId='${api.getUserId()}'", perPage = 1).isEmpty())

        // perPage null walks every page; a given perPage returns only the first page.
        repeat(450) { i -> stub.put("usage_logs", buildJsonObject { put("n", i) }) }
        assertEquals(450, api.list("usage_logs").size)
        assertEquals(3, api.list("usage_logs", perPage = 3).size)

        // The single note created above was the only one, so the list is empty again after the
        // delete.
        api.delete("notes", id)
        assertTrue(api.list("notes").isEmpty())
    }
}

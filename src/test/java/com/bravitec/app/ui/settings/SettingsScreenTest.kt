/*
 * Compose tests for the settings screen over the same UiEnv stubs and in-memory database as the
 * report tests. show() builds UsageTracker, QuotaManager, ModelConfigSync and the view model over
 * env's keychain, prefs, API and SyncManager. Because they share those objects, each test can
 * check outcomes straight through env.api, env.prefs and env.db. The tests cover the account flow,
 * the theme preference, and the data wipe, both when it fails and when it succeeds.
 */
package com.bravitec.app.ui.settings

import android.app.Application
import android.content.SharedPreferences
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.rememberNavController
import com.bravitec.app.model.entity.DailyExpenseEntity
import com.bravitec.app.model.entity.TodoItemEntity
import com.bravitec.app.service.ai.ModelConfigSync
import com.bravitec.app.service.billing.QuotaManager
import com.bravitec.app.service.billing.UsageTracker
import com.bravitec.app.testing.componentActivityRule
import com.bravitec.app.testing.withComponentActivity
import com.bravitec.app.ui.report.UiEnv
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsScreenTest {
    val compose = componentActivityRule()
    @get:Rule val rules = withComponentActivity(compose)
    private val env = UiEnv()

    @After
    fun tearDown() = env.stop()

    private fun show() {
        // One tracker instance goes to both QuotaManager and the view model, so they see the same
        // usage state.
        val usage = UsageTracker(env.prefs, env.api, env.client)
        val vm = SettingsViewModel(
            env.keychain, env.db, env.prefs, env.api, env.sync, ModelConfigSync(env.api, env.keychain, env.prefs),
            QuotaManager(env.prefs, env.api, usage), usage
        )
        compose.setContent { SettingsScreen(rememberNavController(), vm) }
    }

    /**
     * Exact-text match, unlike the substring match in the report tests.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun enter(email: String, password: String) {
        // The fields are found by their label text, so renaming a label breaks this helper.
        compose.onNodeWithText("Email").performTextInput(email)
        compose.onNodeWithText("Password").performTextInput(password)
    }

    @Test
    fun registerLogOutAndLogIn() {
        show()
        compose.onNodeWithText("No account? Register").performScrollTo().performClick()
        enter("bee@example.com", "password1")
        compose.onNodeWithText("Create account").performScrollTo().performClick()
        // The button text shows the UI switched state; the API is then asserted separately so both
        // layers agree.
        waitFor("Log out")
        assertTrue(env.api.isLoggedIn())
        compose.onNodeWithText("Log out").performScrollTo().performClick()
        waitFor("Log in")
        assertFalse(env.api.isLoggedIn())
        enter("bee@example.com", "password1")
        compose.onNodeWithText("Log in").performScrollTo().performClick()
        waitFor("Log out")
        assertTrue(env.api.isLoggedIn())
    }

    @Test
    fun themeChangeReachesPrefsListener() {
        var seen: String? = null
        // Captures only the "app_theme" key and reads back the stored value, which is "dark" even
        // though the label clicked is "Dark".
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { sp, key -> if (key == "app_theme") seen = sp.getString(key, null) }
        env.prefs.registerOnSharedPreferenceChangeListener(listener)
        show()
        compose.onNodeWithText("Dark").performScrollTo().performClick()
        compose.waitForIdle()
        assertEquals("dark", seen)
        env.prefs.unregisterOnSharedPreferenceChangeListener(listener)
    }

    @Test
    fun failedServerWipeKeepsDataAndLogin() {
        runBlocking {
            // Logged in and seeded through the API and DAO before the screen exists, so the screen
            // starts in the logged-in state.
            env.api.register("bee@example.com", "password1")
            env.db.todoDao().upsert(TodoItemEntity(title = "call mom"))
        }
        // Points the AI base URL at a closed local port. The test expects the wipe to fail with it
        // and to leave the local rows and the login in place.
        env.keychain["ios.aiBaseURL"] = "http://127.0.0.1:1/ai"
        show()
        compose.onNodeWithText("Wipe all data").performScrollTo().performClick()
        // The confirmation field is picked as the editable node inside the dialog, so editable
        // nodes elsewhere on the screen are not matched.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("DELETE")
        compose.onNodeWithText("Delete everything").performClick()
        // A failed wipe leaves no new text to wait for, so a fixed pause gives the background
        // attempt time to finish.
        Thread.sleep(1_000)
        compose.waitForIdle()
        assertTrue(env.api.isLoggedIn())
        assertEquals(1, runBlocking { env.db.todoDao().getAllOnce() }.size)
        // The screen still offers the wipe, rather than showing a logged-out state.
        compose.onNodeWithText("Wipe all data").assertExists()
    }

    @Test
    fun wipeEmptiesTablesAndServerAndLogsOut() {
        // Reads the current user id at call time, so each record is tagged with whoever registered
        // most recently.
        fun message(text: String) = buildJsonObject { put("userId", env.api.getUserId()); put("content", text) }
        runBlocking {
            // Two accounts: ant's message is created while ant is current, then bee registers and
            // becomes current for the remaining records.
            env.api.register("ant@example.com", "password1")
            env.api.create("ob_messages", message("hers"))
            env.api.register("bee@example.com", "password1")
            env.api.create("ob_messages", message("mine"))
            env.api.create("todo_items", message("mine"))
            env.db.todoDao().upsert(TodoItemEntity(title = "call mom"))
            env.db.expenseDao().upsert(DailyExpenseEntity(name = "lunch", amount = 35.0))
        }
        show()
        compose.onNodeWithText("Wipe all data").performScrollTo().performClick()
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("DELETE")
        compose.onNodeWithText("Delete everything").performClick()
        // Waits for both the logout and the disappearance of the "Wiping…" progress text, so the
        // assertions below run after the wipe ends.
        compose.waitUntil(10_000) { !env.api.isLoggedIn() && compose.onAllNodesWithText("Wiping…").fetchSemanticsNodes().isEmpty() }
        runBlocking {
            assertTrue(env.db.todoDao().getAllOnce().isEmpty())
            assertTrue(env.db.expenseDao().getAllOnce().isEmpty())
            // The server dropped this user's records only.
            env.prefs.edit().putString("pocketbase_url", env.pb.baseUrl).commit()
            env.api.login("bee@example.com", "password1")
            assertEquals(listOf("hers"), env.api.list("ob_messages").map { it["content"]!!.jsonPrimitive.content })
            assertTrue(env.api.list("todo_items").isEmpty())
        }
        // performScrollTo fails when no "Log in" node exists, so this checks the logged-out form
        // is shown.
        compose.onNodeWithText("Log in").performScrollTo()
    }
}

/*
 * Tests the locked MiYu screen, whose vault, moods and anniversaries tabs sit behind a biometric
 * prompt. Services run over an in-memory database and a PocketBase API with no server URL set.
 * show() builds the view model, taps Unlock and, unless told not to, lets Robolectric's biometric
 * shadow succeed and waits for the unlocked content. Each test then adds an entry through the UI,
 * checks the stored row through its DAO, and deletes it.
 */
package com.bravitec.app.ui.miyu

import android.app.Application
import android.content.ComponentName
import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.fragment.app.FragmentActivity
import androidx.navigation.compose.rememberNavController
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.bravitec.app.data.local.AppDatabase
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.service.anniversary.AnniversaryService
import com.bravitec.app.service.mood.MoodService
import com.bravitec.app.service.vault.VaultService
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBiometricPrompt

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MiYuScreenTest {
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    // BiometricPrompt needs a FragmentActivity; register one for the compose rule to launch
    val compose = createAndroidComposeRule<FragmentActivity>()
    /**
     * The outer rule registers FragmentActivity with the package manager before the compose rule,
     * nested inside it, tries to launch it.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                shadowOf(ctx.packageManager).addActivityIfNotPresent(ComponentName(ctx, FragmentActivity::class.java))
                base.evaluate()
            }
        }
    }.around(compose)
    private val db = Room.inMemoryDatabaseBuilder(ctx, AppDatabase::class.java).allowMainThreadQueries().build()
    /**
     * The preferences have no server URL set for this API.
     */
    private val api = PocketBaseApi(OkHttpClient(), ctx.getSharedPreferences("bravitec_prefs", Context.MODE_PRIVATE))

    /**
     * With unlock = false the prompt is left open, so a test can fail or pass it itself.
     */
    private fun show(unlock: Boolean = true) {
        val vm = MiYuViewModel(
            VaultService(db.vaultItemDao(), api), MoodService(db.moodDao(), api),
            AnniversaryService(db.anniversaryDao(), api, ctx),
        )
        compose.setContent { MiYuScreen(rememberNavController(), vm) }
        compose.onNodeWithText("Unlock").performClick()
        // Idling lets the prompt open before a session outcome is triggered.
        compose.waitForIdle()
        // Robolectric's biometric shadows report strong biometrics and hold the prompt open
        if (unlock) ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        if (unlock) waitFor("Passwords")
    }

    private fun waitFor(text: String, present: Boolean = true) = compose.waitUntil(5000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() == present
    }

    @Test
    fun unlocksThroughTheBiometricPrompt(): Unit = with(compose) {
        show(unlock = false)
        // A single failure shows the error and keeps the content locked. The prompt stays open, so
        // the later success still unlocks.
        ShadowBiometricPrompt.failCurrentSessionOnce()
        waitFor("Verification failed")
        onNodeWithText("Passwords").assertDoesNotExist()
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        waitFor("Passwords")
    }

    @Test
    fun addsEditsAndDeletesAVaultItem(): Unit = with(compose) {
        show()
        onNodeWithText("+").performClick()
        onNodeWithText("Title").performTextInput("Bank")
        onNodeWithText("Field name").performTextInput("user")
        onNodeWithText("Value").performTextInput("amy")
        onNodeWithText("Confirm").performClick()
        waitFor("Bank")
        val added = runBlocking { db.vaultItemDao().getAll().first() }.single()
        // The one field is stored as a JSON array of label and value objects.
        assertEquals("[{\"label\":\"user\",\"value\":\"amy\"}]", added.fieldsJson)

        onNodeWithText("Bank").performClick()
        // The title is cleared first, otherwise the typed text would be added to "Bank".
        onNodeWithText("Title").performTextClearance()
        onNodeWithText("Title").performTextInput("Bank2")
        // Picking Personal stores the category as PERSONAL.
        onNodeWithText("Personal").performClick()
        onNodeWithText("Confirm").performClick()
        waitFor("Bank2")
        val edited = runBlocking { db.vaultItemDao().getById(added.id) }!!
        // Editing the title and category leaves the stored fields unchanged.
        assertEquals(listOf("Bank2", "PERSONAL", added.fieldsJson), listOf(edited.title, edited.category, edited.fieldsJson))

        onNodeWithText("✕").performClick()
        // Deleting the only item shows the empty text.
        waitFor("No saved entries")
    }

    @Test
    fun addsAndDeletesAMood(): Unit = with(compose) {
        show()
        onNodeWithText("Moods").performClick()
        onNodeWithText("+").performClick()
        onNodeWithText("😢").performClick()
        // The intensity slider is set through its SetProgress action to 5.
        onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(5f) }
        onNode(hasSetTextAction()).performTextInput("Rainy day")
        onNodeWithText("Record").performClick()
        waitFor("Rainy day")
        val mood = runBlocking { db.moodDao().getAll().first() }.single()
        // The intensity is compared as text, so 5 and 5.0 would differ.
        assertEquals(listOf("😢", "5"), listOf(mood.mood, "${mood.intensity}"))
        onNodeWithText("✕").performClick()
        waitFor("Rainy day", present = false)
    }

    @Test
    fun addsAndDeletesAnAnniversary(): Unit = with(compose) {
        show()
        onNodeWithText("Anniversaries").performClick()
        onNodeWithText("+").performClick()
        onNodeWithText("Name").performTextInput("Wedding")
        onNodeWithText("❤️").performClick()
        onNodeWithText("Add").performClick()
        waitFor("Wedding")
        val a = runBlocking { db.anniversaryDao().getAllOnce() }.single()
        // With no category picked, the anniversary is stored as OTHER.
        assertEquals(listOf("❤️", "OTHER"), listOf(a.emoji, a.category))
        onNodeWithText("✕").performClick()
        // Deleting the only anniversary brings back its empty-state text.
        waitFor("Add your first anniversary")
    }
}

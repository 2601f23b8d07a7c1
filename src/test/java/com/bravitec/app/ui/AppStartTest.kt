/*
 * Starts the real BraviTecApplication and MainActivity under Robolectric with the PocketBase and
 * AI stubs. It checks onboarding and the chat start screen, checks that the app's Hilt setup
 * yields each named worker and view model, and switches the language both ways. The servers start
 * when the test instance is built, the settings point at them before each test, and they stop
 * after it.
 */
package com.bravitec.app.ui

import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bravitec.app.BraviTecApplication
import com.bravitec.app.service.security.KeychainService
import com.bravitec.stubs.AiStub
import com.bravitec.stubs.PocketBaseStub
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The real Hilt application and MainActivity, as a device starts them. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * An empty rule, since ActivityScenario launches the activity; it finds nodes in that
     * activity's composition.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * A getter, so each use fetches the current application context.
     */
    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    private val pocketBase = PocketBaseStub().apply { start() }
    private val ai = AiStub(pocketBase = pocketBase).apply { start() }

    /** The app's settings point at the stand-ins, never at the built-in hosts. */
    @Before
    fun pointAtStandIns() {
        // Must be written before MainActivity launches, so the app reads these URLs from its first
        // start.
        context.getSharedPreferences("bravitec_prefs", Context.MODE_PRIVATE).edit()
            .putString("pocketbase_url", pocketBase.baseUrl).commit()
        KeychainService(context)["ios.aiBaseURL"] = ai.baseUrl
    }

    @After
    fun stopStandIns() { pocketBase.stop(); ai.stop() }

    @Test
    fun firstRunShowsOnboardingAndAgreeingOpensChat() {
        // Without a @Config application, Robolectric uses the manifest's application class, so
        // this is the real app.
        assertTrue(context is BraviTecApplication)
        ActivityScenario.launch(MainActivity::class.java).use {
            // The first run shows onboarding. Tapping Agree must lead to the chat input and store
            // the completed flag.
            compose.onNodeWithText("Agree").performClick()
            compose.onNodeWithText("Message BraviTec…").assertIsDisplayed()
            assertTrue(context.getSharedPreferences("bravitec_prefs", Context.MODE_PRIVATE)
                .getBoolean("hasCompletedOnboarding", false))
        }
    }

    /** The committed Hilt modules yield every view model and worker through the app's component. */
    @Test
    fun hiltBuildsEveryViewModelAndWorker() {
        val app = context as BraviTecApplication
        listOf("SyncWorker", "MiBaoDailyWorker", "AnniversaryReminderWorker", "ScheduledTaskWorker", "InsightWorker").forEach {
            // asSubclass throws unless the named class is a ListenableWorker.
            val type = Class.forName("com.bravitec.app.worker.$it").asSubclass(androidx.work.ListenableWorker::class.java)
            // Uses the worker factory from the app's WorkManager configuration, so each worker is
            // made the way the app makes it.
            val worker = androidx.work.testing.TestListenableWorkerBuilder.from(app, type)
                .setWorkerFactory(app.workManagerConfiguration.workerFactory).build()
            // The built worker must be exactly the named class.
            assertEquals(type, worker.javaClass)
        }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                val provider = androidx.lifecycle.ViewModelProvider(activity)
                listOf("chat.ChatViewModel", "finance.FinanceViewModel", "health.HealthViewModel", "home.HomeViewModel",
                    "honey.HoneyViewModel", "meeting.MeetingViewModel", "miyu.MiYuViewModel", "report.MiBaoViewModel",
                    "settings.SettingsViewModel", "task.TaskViewModel", "todo.TodoViewModel", "voice.VoiceNoteViewModel").forEach {
                    @Suppress("UNCHECKED_CAST")
                    val type = Class.forName("com.bravitec.app.ui.$it") as Class<androidx.lifecycle.ViewModel>
                    assertEquals(type, provider[type].javaClass)
                }
            }
        }
    }

    @Test
    fun laterRunsStartInChat() {
        // Setting the flag first skips onboarding, so chat shows at once.
        context.getSharedPreferences("bravitec_prefs", Context.MODE_PRIVATE).edit()
            .putBoolean("hasCompletedOnboarding", true).commit()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Message BraviTec…").assertIsDisplayed()
        }
    }

    /** Settings → 中文 relabels the app at once and on the next start; English turns it back. */
    @Test
    fun languageChoiceRelabelsTheApp() {
        context.getSharedPreferences("bravitec_prefs", Context.MODE_PRIVATE).edit()
            .putBoolean("hasCompletedOnboarding", true).commit()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("⚙️").performClick()
            // performScrollTo brings the option into view in case it sits below the visible part
            // of settings.
            compose.onNodeWithText("中文").performScrollTo().performClick()
            // The settings label turns Chinese at once, without a restart.
            compose.onNodeWithText("语言").assertIsDisplayed()
        }
        // A second launch checks that the choice persisted: the chat hint is in Chinese.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("给 BraviTec 发消息…").assertIsDisplayed()
            compose.onNodeWithText("⚙️").performClick()
            // Switching back to English relabels the screen again.
            compose.onNodeWithText("English").performScrollTo().performClick()
            compose.onNodeWithText("Language").assertIsDisplayed()
        }
    }
}

package com.bravitec.app.ui.meeting

import android.Manifest
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.bravitec.app.service.AiTestEnv
import com.bravitec.app.ui.MainActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

/** The device recognizer hears [text]; restarts are posted to the main looper, so it runs first. */
fun recognize(text: String) {
    // Advancing the looper 300 ms first lets any posted recognizer restart run, so the latest
    // recognizer is the one listening.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        .triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text)) })
    // A final idle lets the app handle the result before the caller continues.
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * The app from MainActivity, past onboarding, at home (chat's ←): chat, the start screen, lies beneath
 * every screen [block] opens from there.
 */
fun ComposeTestRule.startAtHome(env: AiTestEnv, block: (ActivityScenario<MainActivity>) -> Unit) {
    // The commit is synchronous, so the onboarding flag is stored before the activity launches.
    env.prefs.edit().putBoolean("hasCompletedOnboarding", true).commit()
    // Granting the audio permission lets recording start without a permission prompt.
    shadowOf(env.ctx as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
    ActivityScenario.launch(MainActivity::class.java).use { app ->
        onNodeWithText("←").performClick()
        block(app)
    }
}

/**
 * This waits for exactly count matching nodes, not at least count, and fails after 5 s.
 */
fun ComposeTestRule.waitFor(text: String, count: Int = 1) =
    waitUntil(5_000) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size == count }

@RunWith(RobolectricTestRunner::class)
class MeetingScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val env = AiTestEnv()

    @After
    fun tearDown() = env.stop()

    @Test
    fun meetingIsTranscribedSavedSummarizedAndItsActionItemBecomesATodo() = compose.startAtHome(env) {
        compose.onNodeWithText("Honey").performScrollTo().performClick()
        compose.onNodeWithText("Meetings · 0").performClick()
        compose.onNodeWithText("🎙 Tap to start recording").performClick()
        // The first tap opens the recorder and this one starts recording.
        compose.onNodeWithText("🎙").performClick()
        // The stub echoes the prompt, so the minutes hold these lines again (translations included).
        recognize("待办追踪")
        // After this toggle the recognizer is restarted with EXTRA_LANGUAGE set to en-US, which
        // the assertion below reads from its last intent.
        compose.onNodeWithText("CN/EN · 中").performClick()
        recognize("- 写报告 @Li #Fri")
        // One translated echo is expected per recognized line, two in total.
        compose.waitFor("You said: Translate", 2)
        val intent = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).lastRecognizerIntent
        assertEquals("en-US", intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        compose.onNodeWithText("⏹").performClick()

        // Three seconds of real time pass between stopping and generating minutes, so a duration
        // measured up to that point would exceed the allowed range below.
        Thread.sleep(3_000)
        compose.onNodeWithText("Minutes").performClick()
        compose.onNodeWithText("Generate minutes").performClick()
        // The button appears once the minutes contain the action item.
        compose.waitFor("+ 待办")
        compose.onNodeWithText("写报告").assertExists()
        compose.onNodeWithText("+ 待办").performClick()
        compose.waitFor("✓ 待办")

        // Saved: Honey lists the meeting with its translations, and deletes it.
        compose.onNodeWithContentDescription("返回").performClick()
        compose.waitFor("Meetings · 1")
        compose.onNodeWithText("Meetings · 1").performClick()
        // The stored length is the recording's, not the time until the minutes were made.
        val recorded = compose.onAllNodesWithText(":", substring = true).fetchSemanticsNodes()
            .flatMap { n -> n.config[SemanticsProperties.Text].map { it.text } }.single { Regex("\\d+:\\d\\d").matches(it) }
        // The stored length must be 0:00 to 0:02 even though at least 3 s passed before the
        // minutes were made.
        assertTrue(recorded, recorded in listOf("0:00", "0:01", "0:02"))
        compose.onNodeWithText("待办追踪").performClick()
        compose.onNodeWithText("[EN] You said: Translate", substring = true).assertExists()
        compose.onNodeWithText("删除").performClick()
        compose.waitFor("No records yet")

        // Two backs return to home, where the To-do entry shows the created item.
        repeat(2) { compose.onNodeWithContentDescription("返回").performClick() }
        compose.onNodeWithText("To-do").performScrollTo().performClick()
        compose.waitFor("写报告 @Li")
    }
}

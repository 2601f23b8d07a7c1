/*
 * Tests the voice note screen through the whole app, using helpers from the meeting tests.
 * startAtHome launches from the home screen with an AiTestEnv, and recognize delivers a result
 * through Robolectric's speech recognizer shadow. The first test records two phrases, summarizes
 * them, then returns to chat and checks that its mic fills the input. The second leaves while
 * recording and checks that chat's mic stops after one result.
 */
package com.bravitec.app.ui.voice

import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import com.bravitec.app.service.AiTestEnv
import com.bravitec.app.ui.meeting.recognize
import com.bravitec.app.ui.meeting.startAtHome
import com.bravitec.app.ui.meeting.waitFor
import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(RobolectricTestRunner::class)
class VoiceNoteScreenTest {
    /**
     * An empty rule, because startAtHome launches the activity itself.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val env = AiTestEnv()

    @After
    fun tearDown() = env.stop()

    @Test
    fun voiceNoteIsTranscribedAndSummarizedWhileChatKeepsItsOwnMic() = compose.startAtHome(env) { app ->
        compose.onNodeWithText("Voice note").performScrollTo().performClick()
        compose.onNodeWithText("Record").performClick()
        recognize("buy milk tomorrow")
        recognize("call the plumber")
        // The two results appear joined by a newline in one transcript.
        compose.onNodeWithText("buy milk tomorrow\ncall the plumber", substring = true).assertExists()
        compose.onNodeWithText("Recording… tap to stop").performClick()

        compose.onNodeWithText("Summarize with AI").performClick()
        compose.waitFor("AI notes")
        // The AI notes echo the transcript, which shows the recorded text was what got sent.
        compose.onNodeWithText("You said: buy milk tomorrow\ncall the plumber", substring = true).assertExists()

        // Back in chat, holding its mic fills its input.
        compose.onNodeWithContentDescription("返回").performClick()
        // Two steps back: the screen's back arrow, then a system back sent through the activity's
        // dispatcher.
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("🎤").performTouchInput { longClick() }
        recognize("see you at noon")
        compose.waitUntil(5_000) {
            // Matches only an editable node holding the phrase, so the transcript text elsewhere
            // cannot satisfy it.
            compose.onAllNodes(hasSetTextAction() and hasText("see you at noon", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun leavingWhileRecordingLeavesChatsMicOneShot() = compose.startAtHome(env) { app ->
        compose.onNodeWithText("Voice note").performScrollTo().performClick()
        compose.onNodeWithText("Record").performClick()
        compose.onNodeWithContentDescription("返回").performClick()
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("🎤").performTouchInput { longClick() }
        // Runs pending main-looper work so the long-press has created and started the recognizer
        // before it is inspected.
        shadowOf(Looper.getMainLooper()).idle()
        // Saves the latest recognizer's shadow and the intent it last started; the assertion below
        // compares against this same instance.
        val mic = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        val intent = mic.lastRecognizerIntent
        recognize("see you at noon")
        // Its result ends the session: no new pass starts behind it.
        assertSame(intent, mic.lastRecognizerIntent)
    }
}

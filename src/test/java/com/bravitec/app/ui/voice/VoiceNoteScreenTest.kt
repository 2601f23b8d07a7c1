package com.bravitec.app.ui.voice

import android.Manifest
import android.app.Application
import android.content.Context
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.bravitec.app.service.speech.SpeechRecognizerService
import com.bravitec.app.testing.componentActivityRule
import com.bravitec.app.testing.withComponentActivity
import com.bravitec.app.ui.honey.stubAiClient
import com.bravitec.app.ui.meeting.recognize
import com.bravitec.stubs.AiStub
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VoiceNoteScreenTest {
    val compose = componentActivityRule()
    @get:Rule val rules = withComponentActivity(compose)
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val ai = AiStub().apply { start() }

    @After
    fun tearDown() = ai.stop()

    @Test
    fun voiceNoteIsTranscribedAndSummarized() {
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val vm = VoiceNoteViewModel(ctx, SpeechRecognizerService(ctx), stubAiClient(ctx, ai))
        compose.setContent { VoiceNoteScreen(rememberNavController(), vm) }

        compose.onNodeWithText("Record").performClick()
        recognize("buy milk tomorrow")
        recognize("call the plumber")
        compose.onNodeWithText("buy milk tomorrow\ncall the plumber", substring = true).assertExists()
        compose.onNodeWithText("Recording… tap to stop").performClick()

        compose.onNodeWithText("Summarize with AI").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("AI notes").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("You said: buy milk tomorrow\ncall the plumber", substring = true).assertExists()
    }
}

package com.bravitec.app.ui

import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bravitec.app.BraviTecApplication
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The real Hilt application and MainActivity, as a device starts them. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun firstRunShowsOnboardingAndAgreeingOpensChat() {
        assertTrue(context is BraviTecApplication)
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Agree").performClick()
            compose.onNodeWithText("Message BraviTec…").assertIsDisplayed()
            assertTrue(context.getSharedPreferences("bravitec_prefs", Context.MODE_PRIVATE)
                .getBoolean("hasCompletedOnboarding", false))
        }
    }

    @Test
    fun laterRunsStartInChat() {
        context.getSharedPreferences("bravitec_prefs", Context.MODE_PRIVATE).edit()
            .putBoolean("hasCompletedOnboarding", true).commit()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Message BraviTec…").assertIsDisplayed()
        }
    }
}

/*
 * Drives the onboarding screen under Robolectric with a real NavHostController over a two-route
 * graph. It taps "Agree" and then checks three results: the controller is on "chat", onboarding is
 * gone from the back stack, and the completion flag is stored in the "bravitec_prefs" file.
 */
package com.bravitec.app.ui.onboarding

import android.app.Application
import android.content.Context
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import androidx.test.core.app.ApplicationProvider
import com.bravitec.app.testing.componentActivityRule
import com.bravitec.app.testing.withComponentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OnboardingScreenTest {
    val compose = componentActivityRule()
    @get:Rule val rules = withComponentActivity(compose)

    @Test
    fun agreeingIsRememberedAndOpensChat() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        // The ComposeNavigator must be added before the graph is assigned, because composable
        // destinations are resolved through it. The destination bodies are empty because only the
        // route names are checked.
        val nav = NavHostController(ctx).apply {
            navigatorProvider.addNavigator(ComposeNavigator())
            graph = createGraph("onboarding") { composable("onboarding") {}; composable("chat") {} }
        }
        compose.setContent { OnboardingScreen(nav) }
        compose.onNodeWithText("Agree").performClick()
        // Lets the click's navigation and its preference write settle before the assertions read
        // them.
        compose.waitForIdle()
        assertEquals("chat", nav.currentDestination?.route)
        // No previous entry means onboarding was popped on the way to chat, so back cannot return
        // to it.
        assertNull(nav.previousBackStackEntry)
        // The default of false makes this fail if the key was never written.
        assertTrue(ctx.getSharedPreferences("bravitec_prefs", Context.MODE_PRIVATE).getBoolean("hasCompletedOnboarding", false))
    }
}

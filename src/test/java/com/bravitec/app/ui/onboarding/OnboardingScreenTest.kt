package com.bravitec.app.ui.onboarding

import android.app.Application
import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.bravitec.app.testing.componentActivityRule
import com.bravitec.app.testing.withComponentActivity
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
        lateinit var nav: NavHostController
        compose.setContent {
            nav = rememberNavController()
            NavHost(nav, "onboarding") {
                composable("onboarding") { OnboardingScreen(nav) }
                composable("chat") { Text("chat screen") }
            }
        }
        compose.onNodeWithText("Agree").performClick()
        compose.onNodeWithText("chat screen").assertExists()
        assertNull(nav.previousBackStackEntry)
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("bravitec_prefs", Context.MODE_PRIVATE)
        assertTrue(prefs.getBoolean("hasCompletedOnboarding", false))
    }
}

/*
 * Builds the app's navigation graph. It is a NavHost whose first screen is chosen by the caller,
 * and each route constant maps to a screen composable. Every screen gets the same controller, so
 * they all push onto and pop from one shared back stack.
 */
package com.bravitec.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.bravitec.app.ui.chat.ChatScreen
import com.bravitec.app.ui.finance.FinanceScreen
import com.bravitec.app.ui.health.HealthScreen
import com.bravitec.app.ui.home.HomeScreen
import com.bravitec.app.ui.honey.HoneyScreen
import com.bravitec.app.ui.meeting.MeetingScreen
import com.bravitec.app.ui.miyu.MiYuScreen
import com.bravitec.app.ui.onboarding.OnboardingScreen
import com.bravitec.app.ui.report.MiBaoScreen
import com.bravitec.app.ui.settings.SettingsScreen
import com.bravitec.app.ui.task.TaskScreen
import com.bravitec.app.ui.todo.TodoScreen
import com.bravitec.app.ui.voice.VoiceNoteScreen

/** One destination for each route of [Routes]. */
@Composable
fun AppNavigation(navController: NavHostController, startDestination: String) {
    // startDestination must equal one of the route strings registered in this block.
    NavHost(navController = navController, startDestination = startDestination) {
        // OnboardingScreen navigates with the literal strings "chat" and "onboarding" rather than
        // constants, so Routes.CHAT and Routes.ONBOARDING must keep exactly those values.
        composable(Routes.ONBOARDING) { OnboardingScreen(navController) }
        composable(Routes.HOME) { HomeScreen(navController) }
        composable(Routes.CHAT) { ChatScreen(navController) }
        composable(Routes.MIBAO) { MiBaoScreen(navController) }
        composable(Routes.FINANCE) { FinanceScreen(navController) }
        composable(Routes.HEALTH) { HealthScreen(navController) }
        composable(Routes.TODO) { TodoScreen(navController) }
        composable(Routes.HONEY) { HoneyScreen(navController) }
        composable(Routes.MEETING) { MeetingScreen(navController) }
        composable(Routes.VOICE_NOTE) { VoiceNoteScreen(navController) }
        composable(Routes.TASKS) { TaskScreen(navController) }
        composable(Routes.SETTINGS) { SettingsScreen(navController) }
        composable(Routes.MIYU) { MiYuScreen(navController) }
    }
}

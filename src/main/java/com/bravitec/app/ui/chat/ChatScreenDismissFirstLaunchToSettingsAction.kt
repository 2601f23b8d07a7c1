/*
 * Hides the first-launch notice, saves the first_launch_shown flag, and then navigates to the
 * settings route.
 */
package com.bravitec.app.ui.chat

import android.content.SharedPreferences

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

internal class ChatScreenDismissFirstLaunchToSettingsAction(
    private val firstLaunchPrefs: SharedPreferences,
    private val navController: NavController,
    private val showFirstLaunch: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showFirstLaunch.value = false
        firstLaunchPrefs.edit().putBoolean("first_launch_shown", true).apply()
        // Navigation runs after the flag is queued, so the notice stays dismissed when the user
        // comes back.
        navController.navigate("settings")
    }
}

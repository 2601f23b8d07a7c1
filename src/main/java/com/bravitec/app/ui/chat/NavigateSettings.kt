/*
 * Navigates to the "settings" route when the top bar's settings icon is tapped.
 */
package com.bravitec.app.ui.chat

import androidx.navigation.NavController

/**
 * Settings icon click handler.
 */
internal class NavigateSettings(
    private val navController: NavController,
) : () -> Unit {

    override fun invoke() {
        navController.navigate("settings")
    }
}

package com.bravitec.app.ui.chat

import androidx.navigation.NavController

/**
 * Back icon click handler: navigates to the home route.
 */
internal class NavigateHome(
    private val navController: NavController,
) : () -> Unit {

    /**
     * Pushes a "home" entry onto the back stack, with no pop options passed.
     */
    override fun invoke() {
        navController.navigate("home")
    }
}

/*
 * Draws the top bar's back button, which navigates to the "home" route on tap.
 */
package com.bravitec.app.ui.chat

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/**
 * Back-navigation icon of the chat TopAppBar.
 */
internal class NavigationIconContent(
    private val navController: NavController,
) {

    @Composable
    operator fun invoke() {
        // A new NavigateHome, holding only the controller, is built on each recomposition.
        IconButton(onClick = NavigateHome(navController)) { BackIcon() }
    }
}

/*
 * Navigates to the "mibao" route when the top bar's mibao icon is tapped.
 */
package com.bravitec.app.ui.chat

import androidx.navigation.NavController

/**
 * Mibao icon click handler.
 */
internal class NavigateMibao(
    private val navController: NavController,
) : () -> Unit {

    override fun invoke() {
        navController.navigate("mibao")
    }
}

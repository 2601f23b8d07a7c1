/*
 * Dismisses the quota-exceeded notice through the view model, then navigates to the settings
 * route.
 */
package com.bravitec.app.ui.chat

import androidx.navigation.NavController

internal class ChatScreenQuotaExceededSettingsAction(
    private val vm: ChatViewModel,
    private val navController: NavController
) : () -> Unit {
    override fun invoke() {
        vm.dismissQuotaExceeded()
        navController.navigate("settings")
    }
}

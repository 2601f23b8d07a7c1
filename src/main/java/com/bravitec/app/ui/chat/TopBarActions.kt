/*
 * Draws the three trailing top bar buttons in order: mibao, settings, then clear chat. The first
 * two navigate through the shared NavController. The third only sets showClearDialog to true, so
 * showing the dialog depends on code that reads that state.
 */
package com.bravitec.app.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController

/**
 * Trailing icons of the TopAppBar `actions` slot: mibao icon,
 * settings icon, clear-chat icon.
 */
internal class TopBarActions(
    private val navController: NavController,
    private val showClearDialog: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        IconButton(
            onClick = NavigateMibao(navController),
        ) { MibaoIcon() }
        IconButton(
            onClick = NavigateSettings(navController),
        ) { SettingsIcon() }
        // Only this handler is remembered, so one OpenClearDialog instance persists across
        // recompositions, while both navigation handlers are rebuilt each time.
        IconButton(
            onClick = remember { OpenClearDialog(showClearDialog) },
        ) { ClearChatIcon() }
    }
}

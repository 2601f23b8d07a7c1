/*
 * Draws an icon button labelled with an arrow character that navigates back when tapped.
 */
package com.bravitec.app.ui.todo

import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

class TodoScreenBackButton(
    private val navController: NavController
) {
    @Composable
    operator fun invoke() {
        // Each recomposition builds a new action that holds only the controller.
        IconButton(
            onClick = TodoScreenBackAction(navController),
            content = { Text("←") }
        )
    }
}

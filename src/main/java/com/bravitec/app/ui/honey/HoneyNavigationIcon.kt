/*
 * Back icon for the honey screen: while a section is open it clears that section, and it pops the
 * navigation back stack only when no section is open.
 */
package com.bravitec.app.ui.honey

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

@Composable
internal fun HoneyNavigationIcon(
    navController: NavController,
    activeSection: MutableState<HoneySection?>,
) {
    IconButton(
        onClick = {
            if (activeSectionOf(activeSection) != null) {
                setActiveSection(activeSection, null)
            } else {
                navController.popBackStack()
            }
        },
        content = { HoneyNavigationGlyph() },
    )
}

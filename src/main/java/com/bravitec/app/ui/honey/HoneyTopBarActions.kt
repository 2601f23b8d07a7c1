/*
 * Shows a top-bar text button only while a section is open. Tapping it clears the section, so the
 * null case of HoneySectionContent shows the dashboard again.
 */
package com.bravitec.app.ui.honey

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.HoneyTopBarActions(activeSection: MutableState<HoneySection?>) {
    if (activeSectionOf(activeSection) != null) {
        TextButton(
            onClick = { setActiveSection(activeSection, null) },
            content = { Text("全部") },
        )
    }
}

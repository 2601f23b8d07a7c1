package com.bravitec.app.ui.finance

import androidx.compose.ui.graphics.Color

/**
 * Being a data class, tabs compare equal by label and color.
 */
data class FinTab(
    val label: String,
    val color: Color
)

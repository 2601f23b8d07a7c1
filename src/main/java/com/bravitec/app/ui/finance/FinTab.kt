package com.bravitec.app.ui.finance

import androidx.compose.ui.graphics.Color

/**
 * File-private; being a data class, tabs compare equal by label and color.
 */
private data class FinTab(
    val label: String,
    val color: Color
)

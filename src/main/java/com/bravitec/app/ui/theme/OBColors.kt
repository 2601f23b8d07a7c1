/*
 * Collects the app's shared color constants as Compose Color values in a single object, which the
 * Material color schemes in Theme.kt and any screen can read directly.
 */
package com.bravitec.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * ─── Spiritual Portal Theme ───
 * Warm golds, purples, celestial cream, sacred amber.
 */
object OBColors {
    // ── Core palette ──
    val Cream = Color(0xFFFFF8E7)
    val Gold = Color(0xFFFFB800)
    val GoldLight = Color(0xFFFFCC33)
    val GoldDark = Color(0xFFE6A200)
    val Amber = Color(0xFFF59E0B)
    val Brown = Color(0xFF5C4033)
    val BrownDark = Color(0xFF1A1710)
    val Purple = Color(0xFFA78BFA)
    val PurpleDark = Color(0xFF8B5CF6)
    val Pink = Color(0xFFEC4899)
    val Blue = Color(0xFF3B82F6)
    val Green = Color(0xFF10B981)
    val Orange = Color(0xFFF97316)
    /**
     * Red is the error color in both the light and dark schemes.
     */
    val Red = Color(0xFFEF4444)

    // ── Surfaces ──
    val Surface = Color(0xFFFFFDF0)
    val CardBg = Color(0xFFFFFFFF)
    /**
     * TextPrimary is an alias of BrownDark, so changing BrownDark also changes primary text color
     * and the light scheme's onBackground and onSurface.
     */
    val TextPrimary = BrownDark
    val TextSecondary = Color(0xFF78716C)
}

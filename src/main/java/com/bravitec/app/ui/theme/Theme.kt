/*
 * Builds the app's Material 3 theme from two fixed color schemes drawn largely from OBColors. A
 * composable picks one scheme from an override string or the system dark setting and wraps its
 * content in MaterialTheme.
 */
package com.bravitec.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Roles not named here keep lightColorScheme's defaults.
 */
private val LightColorScheme = lightColorScheme(
    primary = OBColors.Gold,
    onPrimary = Color.White,
    secondary = OBColors.Purple,
    onSecondary = Color.White,
    tertiary = OBColors.Amber,
    background = OBColors.Cream,
    onBackground = OBColors.TextPrimary,
    surface = OBColors.Surface,
    onSurface = OBColors.TextPrimary,
    error = OBColors.Red,
)

/**
 * Gold stays primary but takes black text, and surfaceVariant and onSurfaceVariant are set only in
 * this scheme; background repeats BrownDark's value.
 */
private val DarkColorScheme = darkColorScheme(
    primary = OBColors.Gold,
    onPrimary = Color.Black,
    secondary = OBColors.PurpleDark,
    onSecondary = Color.White,
    tertiary = OBColors.Amber,
    background = Color(0xFF1A1710),
    onBackground = Color(0xFFF5F0E8),
    surface = Color(0xFF2A2520),
    onSurface = Color(0xFFF5F0E8),
    surfaceVariant = Color(0xFF3A3530),
    onSurfaceVariant = Color(0xFFD5D0C8),
    error = OBColors.Red,
)

/**
 * darkTheme's default reads the system setting each time this composes.
 */
@Composable
fun BraviTecTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    themeOverride: String = "system",
    content: @Composable () -> Unit,
) {
    // Only the exact strings "dark" and "light" force a scheme; "system" or any other value, such
    // as "Dark", falls back to darkTheme.
    val useDark = when (themeOverride) {
        "dark" -> true
        "light" -> false
        else -> darkTheme
    }

    MaterialTheme(
        colorScheme = if (useDark) DarkColorScheme else LightColorScheme,
        content = content,
    )
}

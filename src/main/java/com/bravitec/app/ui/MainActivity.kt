/*
 * Builds the app's single Compose screen from choices saved in private shared preferences. The
 * language is applied before composing, and onboarding status picks the first navigation route.
 * The theme choice lives in Compose state that a preference listener updates, so a theme written
 * elsewhere recomposes the UI while the activity lives.
 */
package com.bravitec.app.ui

import android.content.SharedPreferences
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.core.os.LocaleListCompat
import androidx.navigation.compose.rememberNavController
import com.bravitec.app.R
import com.bravitec.app.ui.navigation.AppNavigation
import com.bravitec.app.ui.theme.BraviTecTheme
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Theme_BraviTec)
        // Both bar colours are 0, which is fully transparent, and the light style draws dark bar
        // icons.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.light(0, 0),
            navigationBarStyle = SystemBarStyle.light(0, 0)
        )

        val prefs = getSharedPreferences("bravitec_prefs", MODE_PRIVATE)
        // Read once here, so the start route stays fixed for this activity instance even if the
        // flag changes later.
        val hasOnboarded = prefs.getBoolean("hasCompletedOnboarding", false)
        val savedLang = prefs.getString("app_language", "system") ?: "system"
        applyLanguage(savedLang)

        setContent {
            // Seeded from the stored value and kept across recompositions, so only the listener
            // below changes it afterwards.
            val themeOverride = androidx.compose.runtime.remember {
                androidx.compose.runtime.mutableStateOf(prefs.getString("app_theme", "system") ?: "system")
            }

            // Keep the theme in sync with changes to the stored preference
            androidx.compose.runtime.DisposableEffect(Unit) {
                // Keys other than "app_theme" are ignored, so the theme state changes only when
                // that key is written.
                val listener = SharedPreferences.OnSharedPreferenceChangeListener { sp, key ->
                    if (key == "app_theme") {
                        themeOverride.value = sp.getString("app_theme", "system") ?: "system"
                    }
                }
                // Shared preferences hold listeners only weakly, so this local reference stays
                // alive in the effect until onDispose unregisters it.
                prefs.registerOnSharedPreferenceChangeListener(listener)
                onDispose {
                    prefs.unregisterOnSharedPreferenceChangeListener(listener)
                }
            }

            BraviTecTheme(themeOverride = themeOverride.value) {
                val focusManager = LocalFocusManager.current
                Surface(
                    modifier = Modifier
                        .fillMaxSize()
                        .pointerInput(Unit) {
                            // A tap on empty background clears focus, which dismisses the keyboard
                            // from any focused text field.
                            detectTapGestures(onTap = { focusManager.clearFocus() })
                        },
                    color = MaterialTheme.colorScheme.background
                ) {
                    val navController = rememberNavController()
                    // Routes to "onboarding" until the flag is stored as true, and to "chat" after
                    // that.
                    AppNavigation(
                        navController = navController,
                        startDestination = if (!hasOnboarded) "onboarding" else "chat"
                    )
                }
            }
        }
    }

    private fun applyLanguage(lang: String) {
        // For example, "zh" becomes the Simplified Chinese tag. "system" or any unknown value
        // gives an empty list, which makes AppCompat follow the device locales.
        val locales = when (lang) {
            "en" -> LocaleListCompat.forLanguageTags("en")
            "zh" -> LocaleListCompat.forLanguageTags("zh-Hans")
            else -> LocaleListCompat.getEmptyLocaleList()
        }
        AppCompatDelegate.setApplicationLocales(locales)
    }
}

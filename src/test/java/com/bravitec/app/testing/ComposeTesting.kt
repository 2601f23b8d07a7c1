package com.bravitec.app.testing

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.robolectric.Shadows.shadowOf

/**
 * The app's manifest declares no ComponentActivity (no manifest merger adds ui-test-manifest's), so
 * it is registered with the package manager before the compose rule launches it. Use as
 * `val compose = createAndroidComposeRule<ComponentActivity>()` and
 * `@get:Rule val rules = withComponentActivity(compose)`.
 */
fun withComponentActivity(compose: TestRule): RuleChain = RuleChain.outerRule { base, _ ->
    object : org.junit.runners.model.Statement() {
        override fun evaluate() {
            val context = ApplicationProvider.getApplicationContext<android.content.Context>()
            shadowOf(context.packageManager)
                .addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
            // FileProvider caches its roots statically, and each Robolectric test has a new data dir.
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
                .get(null) as MutableMap<*, *>).clear()
            base.evaluate()
        }
    }
}.around(compose)

/** A compose rule on a plain ComponentActivity; see [withComponentActivity]. */
fun componentActivityRule() = createAndroidComposeRule<ComponentActivity>()

package com.bravitec.app.testing

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleRegistry
import androidx.navigation.NavController
import androidx.navigation.NavHostController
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

/**
 * The NavHostController of this activity's NavHost, to open a route no screen links to: the NavHost hands
 * it the activity's lifecycle, and its observer there (a lambda) holds the controller.
 */
fun ComponentActivity.navController(): NavHostController {
    val observers = LifecycleRegistry::class.java.getDeclaredField("observerMap").apply { isAccessible = true }.get(lifecycle)
    val observer = (observers as Iterable<*>).map { (it as Map.Entry<*, *>).key!! }
        .single { it.javaClass.name.startsWith(NavController::class.java.name) }
    return observer.javaClass.declaredFields.single().apply { isAccessible = true }.get(observer) as NavHostController
}

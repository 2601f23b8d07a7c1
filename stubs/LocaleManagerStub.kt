// Stand-in for the platform's per-app language service (LocaleManagerService, Android 13+), which
// Robolectric only records. As the system server does, a new app locale list (empty: the device's
// own) becomes the app's configuration, and each live activity is relaunched under it. Registered
// for every run in src/test/resources/robolectric.properties.
package com.bravitec.stubs

import android.app.LocaleManager
import android.content.res.Configuration
import android.os.LocaleList
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLocaleManager

@Implements(value = LocaleManager::class, minSdk = 33)
class LocaleManagerStub : ShadowLocaleManager() {
    @Implementation
    override fun setApplicationLocales(packageName: String, locales: LocaleList) {
        super.setApplicationLocales(packageName, locales)
        val resources = RuntimeEnvironment.getApplication().resources
        val config = Configuration(resources.configuration)
        config.setLocales(if (locales.isEmpty) systemLocales else locales)
        if (config.locales == resources.configuration.locales) return
        resources.updateConfiguration(config, resources.displayMetrics)
        val monitor = ActivityLifecycleMonitorRegistry.getInstance()
        Stage.values().filter { it != Stage.DESTROYED }.flatMap { monitor.getActivitiesInStage(it) }.forEach {
            it.resources.updateConfiguration(config, it.resources.displayMetrics)
            it.recreate()
        }
    }
}

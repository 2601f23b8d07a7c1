package com.bravitec.app.service.security

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Key-value store for the AI settings (`ios.aiApiKey`, `ios.aiBaseURL`, `ios.aiModelName`), kept in
 * a private preferences file on the device.
 */
@Singleton
class KeychainService @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val prefs = context.getSharedPreferences("bravitec_keychain", Context.MODE_PRIVATE)

    operator fun get(key: String): String? = prefs.getString(key, null)

    operator fun set(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }
}

/*
 * Backs the settings screen by keeping AI endpoint values in the keychain service, user
 * preferences in SharedPreferences mirrored into StateFlows, and account state from the PocketBase
 * API. Each setter updates its flow before persisting with apply(), so the UI sees the change at
 * once. Login and register run on viewModelScope, raising a loading flag and publishing any
 * exception message through authError. When the user is logged in, wiping first asks the server to
 * delete their data, and local clearing happens only if that request succeeds.
 */
package com.bravitec.app.ui.settings

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bravitec.app.data.local.AppDatabase
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.service.ai.OpenAICompatibleClient
import com.bravitec.app.service.ai.ModelConfigSync
import com.bravitec.app.service.billing.QuotaManager
import com.bravitec.app.service.billing.UsageTracker
import com.bravitec.app.service.security.KeychainService
import com.bravitec.app.service.sync.SyncManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

@HiltViewModel
class SettingsViewModel @Inject constructor(
    val keychainService: KeychainService,
    private val db: AppDatabase,
    private val prefs: SharedPreferences,
    val pbApi: PocketBaseApi,
    private val syncManager: SyncManager,
    private val modelConfigSync: ModelConfigSync,
    val quotaManager: QuotaManager,
    val usageTracker: UsageTracker
) : ViewModel() {

    companion object {
        private const val KEY_NOTIFICATIONS_ENABLED = "notifications_enabled"
        private const val KEY_LANGUAGE = "app_language"
        private const val KEY_THEME = "app_theme"

        /** Settings' notifications switch, on unless turned off: whatever posts a notification asks here. */
        fun notificationsOn(context: Context) =
            context.getSharedPreferences("bravitec_prefs", Context.MODE_PRIVATE).getBoolean(KEY_NOTIFICATIONS_ENABLED, true)
    }

    private val _isWiping = MutableStateFlow(false)
    val isWiping: StateFlow<Boolean> = _isWiping

    /**
     * Defaults to true when the key is absent, which matches the default in notificationsOn, so
     * both agree before the switch is ever touched.
     */
    private val _notificationsEnabled = MutableStateFlow(prefs.getBoolean(KEY_NOTIFICATIONS_ENABLED, true))
    val notificationsEnabled: StateFlow<Boolean> = _notificationsEnabled

    /**
     * A missing key yields "system"; the elvis only covers the nullable platform return type.
     */
    private val _language = MutableStateFlow(prefs.getString(KEY_LANGUAGE, "system") ?: "system")
    val language: StateFlow<String> = _language

    private val _theme = MutableStateFlow(prefs.getString(KEY_THEME, "system") ?: "system")
    val theme: StateFlow<String> = _theme

    /**
     * This is a snapshot taken at construction, and it does not follow pbApi by itself;
     * refreshAuth, login, register, logout and wipeAllData write it explicitly.
     */
    private val _isLoggedIn = MutableStateFlow(pbApi.isLoggedIn())
    val isLoggedInFlow: StateFlow<Boolean> = _isLoggedIn

    private val _authError = MutableStateFlow<String?>(null)
    val authError: StateFlow<String?> = _authError

    private val _isAuthLoading = MutableStateFlow(false)
    val isAuthLoading: StateFlow<Boolean> = _isAuthLoading

    /**
     * isLoggedIn is a getter with no backing field, so reading it here, before its declaration,
     * still calls pbApi.isLoggedIn().
     */
    init {
        if (isLoggedIn) {
            viewModelScope.launch { quotaManager.refreshQuota() }
        }
    }

    /**
     * Each getter returns an empty string when the key has never been stored.
     */
    fun getApiKey(): String = keychainService["ios.aiApiKey"] ?: ""
    fun getBaseURL(): String = keychainService["ios.aiBaseURL"] ?: ""
    fun getModelName(): String = keychainService["ios.aiModelName"] ?: ""

    /**
     * Values are stored as given, with no trimming or validation, so an empty field overwrites the
     * previous value.
     */
    fun saveSettings(apiKey: String, baseURL: String, modelName: String) {
        keychainService["ios.aiApiKey"] = apiKey
        keychainService["ios.aiBaseURL"] = baseURL
        keychainService["ios.aiModelName"] = modelName
    }

    fun setNotificationsEnabled(enabled: Boolean) {
        _notificationsEnabled.value = enabled
        prefs.edit().putBoolean(KEY_NOTIFICATIONS_ENABLED, enabled).apply()
    }

    fun setLanguage(lang: String) {
        _language.value = lang
        prefs.edit().putString(KEY_LANGUAGE, lang).apply()
        // "en" maps to English and "zh" maps to Simplified Chinese (zh-Hans). Any other value,
        // including "system", gives the empty list, which lets the app follow the device locale.
        val appLocale = when (lang) {
            "en" -> LocaleListCompat.forLanguageTags("en")
            "zh" -> LocaleListCompat.forLanguageTags("zh-Hans")
            else -> LocaleListCompat.getEmptyLocaleList()
        }
        AppCompatDelegate.setApplicationLocales(appLocale)
    }

    /**
     * The theme is only stored and published here, and applying it is left to whoever observes the
     * flow.
     */
    fun setTheme(theme: String) {
        _theme.value = theme
        prefs.edit().putString(KEY_THEME, theme).apply()
    }

    fun wipeAllData() {
        // This runs on the IO dispatcher because both the blocking HTTP call and Room's
        // clearAllTables must stay off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            _isWiping.value = true
            if (isLoggedIn) {
                // When the server wipe fails, nothing is cleared and the user stays logged in, so
                // the data left on the server is not taken for deleted.
                val wiped = try {
                    // Posts an empty body to /v1/user/wipe under OpenAICompatibleClient's base
                    // URL, authorized with the PocketBase token.
                    val request = Request.Builder()
                        .url("${OpenAICompatibleClient.baseUrl(keychainService)}/v1/user/wipe")
                        .addHeader("Authorization", "Bearer ${pbApi.authToken}")
                        .post(RequestBody.create(null, ByteArray(0)))
                        .build()
                    // use closes the response. Any non-2xx status, like a thrown exception, counts
                    // as a failed wipe.
                    OkHttpClient().newCall(request).execute().use { it.isSuccessful }
                } catch (e: Exception) { false }
                if (!wiped) { _isWiping.value = false; return@launch }
            }
            db.clearAllTables()
            // This clears every preference, including language, theme, notifications and the
            // stored email, not just auth data; the screen's settings go back to their defaults.
            prefs.edit().clear().apply()
            // These reset the flows to the same defaults the constructor would read from empty
            // preferences, so the screen matches the cleared storage.
            _notificationsEnabled.value = true; _language.value = "system"; _theme.value = "system"
            // The locale is switched back on Main, mirroring the empty list that setLanguage uses
            // for "system".
            withContext(Dispatchers.Main) { AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList()) }
            // Logout comes only after local data is cleared, so a failed server wipe never reaches
            // this point.
            pbApi.logout()
            _isLoggedIn.value = false
            _isWiping.value = false
        }
    }

    /**
     * The value is read live from pbApi on every access, unlike isLoggedInFlow.
     */
    val isLoggedIn: Boolean get() = pbApi.isLoggedIn()
    /**
     * Returns an empty string when no email has been saved or after logout or wipe.
     */
    val userEmail: String get() = prefs.getString("pb_user_email", "") ?: ""

    /**
     * Failures are swallowed, so the UI gets no error signal from a failed resync.
     */
    fun forceResync() {
        viewModelScope.launch {
            try {
                syncManager.resetAndResync()
            } catch (_: Exception) { }
        }
    }

    /**
     * If syncModelConfig or syncAll throws, the user stays logged in with the email saved, yet
     * authError still shows the message.
     */
    fun login(email: String, password: String) {
        viewModelScope.launch {
            _isAuthLoading.value = true
            _authError.value = null
            try {
                pbApi.login(email, password)
                prefs.edit().putString("pb_user_email", email).apply()
                _isLoggedIn.value = true
                modelConfigSync.syncModelConfig()
                syncManager.syncAll()
            } catch (e: Exception) {
                _authError.value = e.message
            } finally {
                _isAuthLoading.value = false
            }
        }
    }

    /**
     * Registration logs in right after, but unlike login it does not sync. onSuccess runs only
     * after both calls succeed.
     */
    fun register(email: String, password: String, onSuccess: () -> Unit = {}) {
        viewModelScope.launch {
            _isAuthLoading.value = true
            _authError.value = null
            try {
                pbApi.register(email, password)
                pbApi.login(email, password)
                prefs.edit().putString("pb_user_email", email).apply()
                _isLoggedIn.value = true
                onSuccess()
            } catch (e: Exception) {
                _authError.value = e.message
            } finally {
                _isAuthLoading.value = false
            }
        }
    }

    /**
     * Re-reads pbApi so the flow catches logins or expiries that happen elsewhere, and refreshes
     * the quota when signed in.
     */
    fun refreshAuth() {
        _isLoggedIn.value = isLoggedIn
        if (isLoggedIn) viewModelScope.launch { quotaManager.refreshQuota() }
    }

    /**
     * Only the auth session and the stored email are dropped, while the database and the other
     * preferences are kept, unlike wipeAllData.
     */
    fun logout() {
        pbApi.logout()
        prefs.edit().remove("pb_user_email").apply()
        _isLoggedIn.value = false
    }
}

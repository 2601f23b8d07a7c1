/*
 * Counts AI tokens per day and per month on the device and mirrors each request to PocketBase. The
 * constructor first loads the stored counters, resetting any whose stored day or month key no
 * longer matches the calendar, and then registers onUsage as the AI client's usage callback. Each
 * callback adds the reported input and output tokens into SharedPreferences, republishes
 * todayTokens and monthTokens, and launches an upload of a usage_logs record. QuotaManager reads
 * monthTokens to enforce the monthly limit.
 */
package com.bravitec.app.service.billing

import android.content.SharedPreferences
import android.util.Log
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.service.ai.OpenAICompatibleClient
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

@Singleton
class UsageTracker @Inject constructor(
    private val prefs: SharedPreferences,
    private val pbApi: PocketBaseApi,
    private val aiClient: OpenAICompatibleClient
) {
    /**
     * SupervisorJob keeps one failed upload from cancelling the scope, so later uploads still
     * launch.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private val _todayTokens = MutableStateFlow(0)
    val todayTokens: StateFlow<Int> = _todayTokens

    private val _monthTokens = MutableStateFlow(0)
    val monthTokens: StateFlow<Int> = _monthTokens

    init {
        loadLocal()
        aiClient.onUsage = { usage -> onUsage(usage) }
    }

    /**
     * Year and day-of-year joined by a dash; a change in either part marks a new day.
     */
    private fun todayKey(): String {
        val cal = java.util.Calendar.getInstance()
        return "${cal.get(java.util.Calendar.YEAR)}-${cal.get(java.util.Calendar.DAY_OF_YEAR)}"
    }

    /**
     * Calendar.MONTH is zero-based, so January gives year-0. The key only has to differ between
     * months, not be readable.
     */
    private fun monthKey(): String {
        val cal = java.util.Calendar.getInstance()
        return "${cal.get(java.util.Calendar.YEAR)}-${cal.get(java.util.Calendar.MONTH)}"
    }

    private fun loadLocal() {
        val today = todayKey()
        // A stored day that is absent or differs from today resets both daily counters and records
        // the new day.
        if (prefs.getString(KEY_TODAY_DATE, "") != today) {
            prefs.edit()
                .putInt(KEY_TODAY_INPUT, 0)
                .putInt(KEY_TODAY_OUTPUT, 0)
                .putString(KEY_TODAY_DATE, today)
                .apply()
        }

        val month = monthKey()
        if (prefs.getString(KEY_MONTH_KEY, "") != month) {
            prefs.edit()
                .putInt(KEY_MONTH_TOTAL, 0)
                .putString(KEY_MONTH_KEY, month)
                .apply()
        }

        _todayTokens.value = prefs.getInt(KEY_TODAY_INPUT, 0) + prefs.getInt(KEY_TODAY_OUTPUT, 0)
        _monthTokens.value = prefs.getInt(KEY_MONTH_TOTAL, 0)
    }

    private fun onUsage(usage: OpenAICompatibleClient.UsageInfo) {
        val total = usage.inputTokens + usage.outputTokens
        Log.d(TAG, "Usage: input=${usage.inputTokens} output=${usage.outputTokens} model=${usage.model}")

        val today = todayKey()
        // Repeats the daily rollover because this singleton can stay alive past the day that
        // loadLocal saw.
        if (prefs.getString(KEY_TODAY_DATE, "") != today) {
            prefs.edit()
                .putInt(KEY_TODAY_INPUT, 0)
                .putInt(KEY_TODAY_OUTPUT, 0)
                .putString(KEY_TODAY_DATE, today)
                .apply()
        }

        // Counters are read back from preferences rather than from the flows, so preferences hold
        // the authoritative totals. For example, stored input 1,200 plus a reply with 300 input
        // tokens gives 1,500.
        val newTodayIn = prefs.getInt(KEY_TODAY_INPUT, 0) + usage.inputTokens
        val newTodayOut = prefs.getInt(KEY_TODAY_OUTPUT, 0) + usage.outputTokens
        val newMonth = prefs.getInt(KEY_MONTH_TOTAL, 0) + total

        prefs.edit()
            .putInt(KEY_TODAY_INPUT, newTodayIn)
            .putInt(KEY_TODAY_OUTPUT, newTodayOut)
            .putInt(KEY_MONTH_TOTAL, newMonth)
            .apply()

        _todayTokens.value = newTodayIn + newTodayOut
        _monthTokens.value = newMonth

        // The upload runs after local counting and off the caller's thread. For logged-out users
        // and failed requests, only the local counters change.
        scope.launch {
            try {
                if (!pbApi.isLoggedIn()) return@launch
                val data = buildJsonObject {
                    put("userId", pbApi.getUserId())
                    put("modelId", usage.model)
                    put("inputTokens", usage.inputTokens)
                    put("outputTokens", usage.outputTokens)
                    put("timestamp", System.currentTimeMillis())
                    put("requestType", "chat")
                    put("cost", 0.0)
                }
                pbApi.create("usage_logs", data)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to upload usage: ${e.message}")
            }
        }
    }

    companion object {
        private const val TAG = "UsageTracker"
        private const val KEY_TODAY_DATE = "usage_today_date"
        private const val KEY_TODAY_INPUT = "usage_today_input"
        private const val KEY_TODAY_OUTPUT = "usage_today_output"
        private const val KEY_MONTH_TOTAL = "usage_month_total"
        private const val KEY_MONTH_KEY = "usage_month_key"
    }
}

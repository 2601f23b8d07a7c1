/*
 * Hides the first-launch notice and saves the first_launch_shown flag.
 */
package com.bravitec.app.ui.chat

import android.content.SharedPreferences

import androidx.compose.runtime.MutableState

internal class ChatScreenDismissFirstLaunchAction(
    private val firstLaunchPrefs: SharedPreferences,
    private val showFirstLaunch: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showFirstLaunch.value = false
        // apply() writes to disk in the background, so the UI never waits on storage.
        firstLaunchPrefs.edit().putBoolean("first_launch_shown", true).apply()
    }
}

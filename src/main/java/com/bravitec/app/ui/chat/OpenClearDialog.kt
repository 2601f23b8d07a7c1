package com.bravitec.app.ui.chat

import androidx.compose.runtime.MutableState

/**
 * Clear-chat icon click handler: shows the clear-chat dialog.
 */
internal class OpenClearDialog(
    private val showClearDialog: MutableState<Boolean>,
) : () -> Unit {

    /**
     * Only sets the flag; repeated taps leave it true, nothing resets it here.
     */
    override fun invoke() {
        showClearDialog.value = true
    }
}

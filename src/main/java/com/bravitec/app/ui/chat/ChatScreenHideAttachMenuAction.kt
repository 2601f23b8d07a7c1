/*
 * Closes the attachment menu by clearing the shared visibility state that the composable observes.
 */
package com.bravitec.app.ui.chat

import androidx.compose.runtime.MutableState

internal class ChatScreenHideAttachMenuAction(
    private val showAttachMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAttachMenu.value = false
    }
}

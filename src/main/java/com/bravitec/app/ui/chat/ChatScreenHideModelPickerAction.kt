/*
 * Closes the model picker by setting its shared visibility state to false.
 */
package com.bravitec.app.ui.chat

import androidx.compose.runtime.MutableState

internal class ChatScreenHideModelPickerAction(
    private val showModelPicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showModelPicker.value = false
    }
}

/*
 * Opens the model picker by setting its shared visibility state to true.
 */
package com.bravitec.app.ui.chat

import androidx.compose.runtime.MutableState

internal class ChatScreenShowModelPickerAction(
    private val showModelPicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showModelPicker.value = true
    }
}

/*
 * Switches the view model to the model fixed at construction and then closes the picker, so each
 * instance serves one model choice.
 */
package com.bravitec.app.ui.chat

import androidx.compose.runtime.MutableState

import com.bravitec.app.service.ai.AIModel

internal class ChatScreenSwitchModelAction(
    private val vm: ChatViewModel,
    private val model: AIModel,
    private val showModelPicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        vm.switchModel(model)
        showModelPicker.value = false
    }
}

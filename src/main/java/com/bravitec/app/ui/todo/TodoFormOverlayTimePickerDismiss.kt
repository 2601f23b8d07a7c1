/*
 * Closes the time picker and leaves dueDate as it was.
 */
package com.bravitec.app.ui.todo

import androidx.compose.runtime.MutableState

class TodoFormOverlayTimePickerDismiss(
    private val showTimePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showTimePicker.value = false
    }
}

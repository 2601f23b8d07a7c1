/*
 * Closes the date picker dialog without changing the picked date or opening the time picker.
 */
package com.bravitec.app.ui.todo

import androidx.compose.runtime.MutableState

class TodoFormOverlayDatePickerDismiss(
    private val showDatePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDatePicker.value = false
    }
}

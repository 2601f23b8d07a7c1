/*
 * Second step of picking a due date. It takes the day stored in pickedDateMillis, applies the hour
 * and minute from the time picker, writes the result to dueDate and closes the time picker.
 */
package com.bravitec.app.ui.todo

import androidx.compose.material3.TimePickerState
import androidx.compose.runtime.MutableState
import java.util.Calendar

class TodoFormOverlayTimePickerConfirm(
    private val tps: TimePickerState,
    private val pickedDateMillis: MutableState<Long>,
    private val dueDate: MutableState<Long>,
    private val showTimePicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Seconds are zeroed, so a stored day with 14:30 and a picked 09:05 gives that day at
        // 09:05:00.
        val c = Calendar.getInstance().apply {
            timeInMillis = pickedDateMillis.value
            set(Calendar.HOUR_OF_DAY, tps.hour)
            set(Calendar.MINUTE, tps.minute)
            set(Calendar.SECOND, 0)
        }
        dueDate.value = c.timeInMillis
        showTimePicker.value = false
    }
}

package com.bravitec.app.ui.todo

import androidx.compose.material3.DatePickerState
import androidx.compose.runtime.MutableState
import java.util.Calendar
import java.util.TimeZone

/**
 * Applies the chosen day, then moves straight on to the time picker.
 */
class TodoFormOverlayDatePickerConfirm(
    private val dps: DatePickerState,
    private val pickedDateMillis: MutableState<Long>,
    private val showDatePicker: MutableState<Boolean>,
    private val showTimePicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // With no selection the old day stays, yet the time picker still opens.
        dps.selectedDateMillis?.let { sel ->
            // Take the new day but keep the previously picked hour and minute
            val old = Calendar.getInstance().apply { timeInMillis = pickedDateMillis.value }
            // For example, an old value at 14:30 plus a newly picked day gives that day at 14:30.
            // The picker gives the day as UTC midnight, so its date is read in UTC
            val day = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = sel }
            val picked = Calendar.getInstance().apply {
                clear()
                set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
                set(Calendar.HOUR_OF_DAY, old.get(Calendar.HOUR_OF_DAY))
                set(Calendar.MINUTE, old.get(Calendar.MINUTE))
            }
            pickedDateMillis.value = picked.timeInMillis
        }
        showDatePicker.value = false
        showTimePicker.value = true
    }
}

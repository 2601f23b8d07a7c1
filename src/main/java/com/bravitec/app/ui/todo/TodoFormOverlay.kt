package com.bravitec.app.ui.todo

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import com.bravitec.app.R
import com.bravitec.app.model.entity.TodoItemEntity

/**
 * Formats epoch millis as year-month-day and 24-hour hour:minute, using the default locale and
 * time zone. A new SimpleDateFormat is built on every call, so no formatter instance is shared
 * between callers.
 */
internal fun formatDateTime(millis: Long): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(millis))

/**
 * Add/edit form over the todo list; todo is null when adding. A tap on the scrim dismisses it.
 * onSave gets the trimmed title, the priority (2 normal, 3 important, 4 urgent) and the due date.
 */
@Composable
internal fun TodoFormOverlay(todo: TodoItemEntity?, onDismiss: () -> Unit, onSave: (String, Int, Long?) -> Unit) {
    var title by remember { mutableStateOf(todo?.title ?: "") }
    var priority by remember { mutableIntStateOf(todo?.priority ?: 2) }
    // 0 stands for no due date
    val dueDate = remember { mutableStateOf(todo?.dueDate ?: 0L) }
    // Seeds the pickers with the existing due date, or with the current time when there is none,
    // so the date dialog always opens with a selection.
    val pickedDateMillis = remember { mutableStateOf(todo?.dueDate ?: System.currentTimeMillis()) }
    val showDatePicker = remember { mutableStateOf(false) }
    val showTimePicker = remember { mutableStateOf(false) }

    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f)).clickable(onClick = onDismiss),
        contentAlignment = Alignment.Center,
    ) {
        // The card has its own clickable with no indication. A tap inside the card is handled
        // there and does not fall through to the scrim's dismiss handler.
        Card(
            Modifier.fillMaxWidth().padding(24.dp)
                .clickable(remember { MutableInteractionSource() }, null, onClick = TodoFormOverlayEmptyAction)
        ) {
            Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(
                    stringResource(if (todo == null) R.string.todo_new else R.string.todo_title),
                    style = MaterialTheme.typography.titleMedium,
                )
                OutlinedTextField(
                    title, { title = it },
                    Modifier.fillMaxWidth(),
                    placeholder = { Text(stringResource(R.string.todo_input_placeholder)) },
                    singleLine = true,
                )
                // Chip p shows p-1 exclamation marks: 2 shows "!", 3 shows "!!" and 4 shows "!!!".
                // Tapping a chip only sets priority.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    (2..4).forEach { p ->
                        FilterChip(priority == p, { priority = p }, label = { Text("!".repeat(p - 1)) })
                    }
                }
                // Opens the date dialog. While dueDate is 0 the button shows a dash instead of a
                // formatted time.
                TextButton(onClick = { showDatePicker.value = true }) {
                    Text("📅 " + if (dueDate.value > 0) formatDateTime(dueDate.value) else "—")
                }
                // Save is disabled while the title is blank. takeIf turns 0 into null and passes
                // any positive instant through unchanged. The overlay does not close itself; the
                // caller's onSave is expected to do that.
                TextButton(
                    onClick = { onSave(title.trim(), priority, dueDate.value.takeIf { it > 0 }) },
                    enabled = title.isNotBlank(),
                    modifier = Modifier.align(Alignment.End),
                ) { Text(stringResource(R.string.confirm)) }
            }
        }
    }
    // Shares the same dueDate state with the form, so a confirmed time appears on the date button
    // at the next recomposition.
    DateTimePickers(pickedDateMillis, dueDate, showDatePicker, showTimePicker)
}

/** The date picker, then the time picker; the time picker's confirm writes the result to dueDate. */
@Composable
internal fun DateTimePickers(
    pickedDateMillis: MutableState<Long>,
    dueDate: MutableState<Long>,
    showDatePicker: MutableState<Boolean>,
    showTimePicker: MutableState<Boolean>,
) {
    // The date state is remembered inside this branch, so it is dropped when the dialog closes and
    // restarts from pickedDateMillis on each opening.
    if (showDatePicker.value) {
        val dps = rememberDatePickerState(initialSelectedDateMillis = pickedDateMillis.value)
        DatePickerDialog(
            onDismissRequest = TodoFormOverlayDatePickerDismiss(showDatePicker),
            confirmButton = {
                TextButton(onClick = TodoFormOverlayDatePickerConfirm(dps, pickedDateMillis, showDatePicker, showTimePicker)) {
                    Text(stringResource(R.string.confirm))
                }
            },
        ) { DatePicker(dps) }
    }
    // Hour and minute are read from pickedDateMillis through Calendar in the default time zone.
    // Like the date state, this state is rebuilt each time the dialog opens.
    if (showTimePicker.value) {
        val c = Calendar.getInstance().apply { timeInMillis = pickedDateMillis.value }
        val tps = rememberTimePickerState(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), is24Hour = true)
        AlertDialog(
            onDismissRequest = TodoFormOverlayTimePickerDismiss(showTimePicker),
            confirmButton = {
                TextButton(onClick = TodoFormOverlayTimePickerConfirm(tps, pickedDateMillis, dueDate, showTimePicker)) {
                    Text(stringResource(R.string.confirm))
                }
            },
            text = { TimePicker(tps) },
        )
    }
}

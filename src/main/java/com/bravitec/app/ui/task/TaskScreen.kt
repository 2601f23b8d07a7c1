package com.bravitec.app.ui.task

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController

import com.bravitec.app.R
import com.bravitec.app.model.entity.JikeTaskEntity
import com.bravitec.app.ui.theme.OBColors
import com.bravitec.app.ui.todo.DateTimePickers
import com.bravitec.app.ui.todo.formatDateTime

/** Repeat modes as JikeTaskEntity.repeatMode stores them, with their labels. */
private val REPEAT_MODES = listOf("ONCE" to R.string.repeat_once, "DAILY" to R.string.repeat_daily, "WEEKLY" to R.string.repeat_weekly)

@Composable
fun TaskScreen(navController: NavController, vm: TaskViewModel = hiltViewModel()) {
    val tasks by vm.tasks.collectAsState()
    // The dialog is shown while adding is true. Because plain remember is used, an open dialog is
    // lost on configuration change.
    var adding by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.task_title)) },
                navigationIcon = { IconButton(onClick = { navController.popBackStack() }) { Text("←") } },
            )
        },
        floatingActionButton = { FloatingActionButton(onClick = { adding = true }) { Text("+", fontSize = 24.sp) } },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            // The empty-state hint is an item inside the LazyColumn itself and appears only when
            // the list has no tasks.
            if (tasks.isEmpty()) item {
                Column(Modifier.padding(20.dp)) {
                    Text(stringResource(R.string.task_no_tasks), fontWeight = FontWeight.Bold)
                    Text(stringResource(R.string.task_add_first), color = OBColors.TextSecondary)
                }
            }
            // Rows are keyed by id, so ids must be unique; LazyColumn throws on duplicate keys.
            items(tasks, key = { it.id }) { task ->
                Row(Modifier.fillMaxWidth().padding(start = 20.dp, end = 8.dp, top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(task.title, fontWeight = FontWeight.Bold)
                        // A repeatMode not found in REPEAT_MODES is shown as its raw string, so
                        // "MONTHLY" displays as "MONTHLY".
                        val repeat = REPEAT_MODES.firstOrNull { it.first == task.repeatMode }?.let { stringResource(it.second) } ?: task.repeatMode
                        Text("⏰ ${formatDateTime(task.time)} · $repeat", color = OBColors.TextSecondary, fontSize = 12.sp)
                        if (task.prompt.isNotBlank()) Text(task.prompt, fontSize = 14.sp)
                    }
                    // Deletion is immediate, with no confirmation, and the row disappears only
                    // when the flow emits the new list.
                    IconButton(onClick = { vm.delete(task.id) }) { Text("✕") }
                }
            }
        }
    }
    // Cancel only closes the dialog, while save adds the task and then closes it. The form's
    // remembered fields leave composition with it, so reopening starts blank.
    if (adding) TaskForm({ adding = false }) { vm.add(it); adding = false }
}

@Composable
private fun TaskForm(onDismiss: () -> Unit, onSave: (JikeTaskEntity) -> Unit) {
    var title by remember { mutableStateOf("") }
    var prompt by remember { mutableStateOf("") }
    var repeatMode by remember { mutableStateOf("ONCE") }
    // The time starts at the current moment, and pickedDateMillis starts equal to it. This form
    // only ever sets showDatePicker; showTimePicker is left for DateTimePickers.
    val time = remember { mutableStateOf(System.currentTimeMillis()) }
    val pickedDateMillis = remember { mutableStateOf(time.value) }
    val showDatePicker = remember { mutableStateOf(false) }
    val showTimePicker = remember { mutableStateOf(false) }

    // Dismissing the dialog saves nothing. Confirm is enabled only when the title is not blank, so
    // a title of only spaces cannot be saved. Title and prompt are trimmed before the entity is
    // built.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.task_new)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(title, { title = it }, label = { Text(stringResource(R.string.task_title_label)) }, singleLine = true)
                TextButton(onClick = { showDatePicker.value = true }) {
                    // The button shows the current time value, so whatever ends up in time is
                    // exactly what the task will be saved with.
                    Text("${stringResource(R.string.task_execution_time)}: ${formatDateTime(time.value)}")
                }
                OutlinedTextField(prompt, { prompt = it }, label = { Text(stringResource(R.string.task_ai_prompt)) })
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    REPEAT_MODES.forEach { (mode, label) ->
                        FilterChip(repeatMode == mode, { repeatMode = mode }, label = { Text(stringResource(label)) })
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onSave(JikeTaskEntity(title = title.trim(), time = time.value, prompt = prompt.trim(), repeatMode = repeatMode)) },
                enabled = title.isNotBlank(),
            ) { Text(stringResource(R.string.confirm)) }
        },
    )
    // DateTimePickers receives the same MutableState holders, so any value it writes to time shows
    // up in the button above and goes into the saved task.
    DateTimePickers(pickedDateMillis, time, showDatePicker, showTimePicker)
}

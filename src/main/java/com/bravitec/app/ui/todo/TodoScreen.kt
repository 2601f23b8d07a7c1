package com.bravitec.app.ui.todo

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController

import com.bravitec.app.R
import com.bravitec.app.model.entity.TodoItemEntity
import com.bravitec.app.ui.theme.OBColors

@Composable
fun TodoScreen(navController: NavController, vm: TodoViewModel = hiltViewModel()) {
    val todos by vm.todos.collectAsState()
    val filteredTodos by vm.filteredTodos.collectAsState()
    val filter = vm.filter.collectAsState()
    // These are plain remember, not rememberSaveable, so an open form or the show-done choice is
    // lost when the activity is recreated.
    val showAddDialog = remember { mutableStateOf(false) }
    val editingTodo = remember { mutableStateOf<TodoItemEntity?>(null) }
    val showDone = remember { mutableStateOf(false) }

    // The counts come from the unfiltered list, so the pill numbers stay the same whichever filter
    // is active.
    val allPending = todos.filter { !it.isDone }
    val allDone = todos.filter { it.isDone }
    // Done items show under the 已完成 filter, or anywhere once "show done" is on
    val shown = filteredTodos.filter { !it.isDone || showDone.value || filter.value == "done" }

    Box(Modifier.fillMaxSize()) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(R.string.todo_title)) },
                    navigationIcon = { TodoScreenBackButton(navController)() },
                )
            },
            floatingActionButton = {
                FloatingActionButton(onClick = TodoScreenShowAddAction(showAddDialog)) { Text("+", fontSize = 24.sp) }
            },
        ) { padding ->
            LazyColumn(Modifier.fillMaxSize().padding(padding)) {
                item { TodoScreenHeader(allPending)(this) }
                item {
                    FilterRowContent(allPending, allPending.count { it.priority >= 3 }, todos.count { it.isOverdue }, allDone, filter, vm)
                }
                // The empty message depends on shown, so hiding done items can show it even when
                // filteredTodos is not empty.
                if (shown.isEmpty()) item {
                    Text(stringResource(R.string.todo_no_todos), Modifier.padding(20.dp), color = OBColors.TextSecondary)
                }
                items(shown, key = TodoItemIdKey) { todo -> TodoRow(todo, vm, editingTodo) }
                if (filter.value == null && allDone.isNotEmpty()) item {
                    TextButton(onClick = ToggleShowDoneAction(showDone), modifier = Modifier.padding(horizontal = 12.dp)) {
                        Text("${stringResource(R.string.todo_done)} (${allDone.size})")
                    }
                }
            }
        }
        // Closing happens inside the save callback, after vm.add is called. Dismissing without
        // saving only clears the flag.
        if (showAddDialog.value) {
            TodoFormOverlay(null, { showAddDialog.value = false }) { title, priority, dueDate ->
                vm.add(title, priority, dueDate)
                showAddDialog.value = false
            }
        }
        editingTodo.value?.let { todo ->
            TodoFormOverlay(todo, { editingTodo.value = null }) { title, priority, dueDate ->
                vm.updateTodo(todo.id, title, priority, dueDate)
                editingTodo.value = null
            }
        }
    }
}

@Composable
private fun TodoRow(todo: TodoItemEntity, vm: TodoViewModel, editingTodo: MutableState<TodoItemEntity?>) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = EditTodoAction(todo, editingTodo)).padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The checkbox ignores the new checked value and runs the toggle action instead, so the
        // stored isDone decides what is shown next.
        Checkbox(todo.isDone, { ToggleTodoAction(vm, todo)() })
        Column(Modifier.weight(1f)) {
            // Priority 3 and 4 titles are bold, and done ones are struck through.
            Text(
                todo.title,
                fontWeight = if (todo.priority >= 3) FontWeight.Bold else FontWeight.Normal,
                textDecoration = if (todo.isDone) TextDecoration.LineThrough else null,
            )
            todo.dueDate?.let {
                // Shown only when a due date exists. Overdue items turn red and get a suffix after
                // a middle dot.
                Text(
                    formatDateTime(it) + if (todo.isOverdue) " · " + stringResource(R.string.todo_overdue) else "",
                    color = if (todo.isOverdue) OBColors.Red else OBColors.TextSecondary,
                    fontSize = 12.sp,
                )
            }
        }
        // Delete goes straight to the view model with no confirmation step.
        IconButton(onClick = DeleteTodoAction(vm, todo)) { Text("✕") }
    }
}

package com.bravitec.app.ui.todo

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bravitec.app.model.entity.TodoItemEntity
import com.bravitec.app.service.todo.TodoService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class TodoViewModel @Inject constructor(
    private val todoService: TodoService
) : ViewModel() {

    /**
     * Collection starts lazily on the first subscriber and then continues for the scope's
     * lifetime; until the first emission the value is an empty list.
     */
    val todos: StateFlow<List<TodoItemEntity>> = todoService.getAll().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    private val _filter = MutableStateFlow<String?>(null)
    val filter: StateFlow<String?> = _filter
    /**
     * A null filter passes the whole list; "urgent" means priority 3 or higher and not done, so a
     * done item of priority 5 is left out.
     */
    val filteredTodos: StateFlow<List<TodoItemEntity>> = combine(todos, _filter) { list, f ->
        if (f == null) list
        else when(f) {
            "overdue" -> list.filter { it.isOverdue }
            "done" -> list.filter { it.isDone }
            "urgent" -> list.filter { it.priority >= 3 && !it.isDone }
            // Any other filter value matches either the agent source or the category
            else -> list.filter { it.agentSource == f || it.category == f }
        }
    }.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    fun setFilter(f: String?) { _filter.value = f }

    fun add(title: String, priority: Int = 2, dueDate: Long? = null, content: String = "") {
        // Arguments go in the service's own order, with dueDate before priority.
        viewModelScope.launch { todoService.add(title, dueDate, priority, content = content) }
    }

    fun toggle(id: String) { viewModelScope.launch { todoService.toggle(id) } }
    fun delete(id: String) { viewModelScope.launch { todoService.delete(id) } }
    fun updatePriority(id: String, priority: Int) { viewModelScope.launch { todoService.updatePriority(id, priority) } }

    fun updateTitle(id: String, title: String) {
        viewModelScope.launch { todoService.updateTitle(id, title) }
    }

    fun updateDueDate(id: String, dueDate: Long?) {
        viewModelScope.launch { todoService.updateDueDate(id, dueDate) }
    }

    fun updateTodo(id: String, title: String, priority: Int, dueDate: Long?) {
        // The three updates run in order in one coroutine, so if one throws, the later ones do not
        // run.
        viewModelScope.launch {
            todoService.updateTitle(id, title)
            todoService.updatePriority(id, priority)
            todoService.updateDueDate(id, dueDate)
        }
    }
}

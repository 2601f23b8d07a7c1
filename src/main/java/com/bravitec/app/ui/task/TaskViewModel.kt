/*
 * Connects TaskService to a screen: tasks mirrors getAll() as a StateFlow that starts as an empty
 * list. add and delete pass writes to the service in viewModelScope without waiting for them, so
 * the list changes only when getAll() emits again.
 */
package com.bravitec.app.ui.task

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bravitec.app.model.entity.JikeTaskEntity
import com.bravitec.app.service.task.TaskService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class TaskViewModel @Inject constructor(
    private val taskService: TaskService
) : ViewModel() {

    val tasks: StateFlow<List<JikeTaskEntity>> =
        taskService.getAll().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    fun add(task: JikeTaskEntity) {
        viewModelScope.launch { taskService.save(task) }
    }

    fun delete(id: String) {
        viewModelScope.launch { taskService.delete(id) }
    }
}

package com.bravitec.app.ui.todo

import androidx.compose.runtime.MutableState

import com.bravitec.app.model.entity.TodoItemEntity

internal class EditTodoAction(private val todo: TodoItemEntity, private val editingTodo: MutableState<TodoItemEntity?>) :
    () -> Unit {
    override fun invoke() {
        // Stores this exact instance as the item being edited, replacing any previous one.
        editingTodo.value = todo
    }
}

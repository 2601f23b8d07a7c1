package com.bravitec.app.ui.todo

import com.bravitec.app.model.entity.TodoItemEntity

/**
 * Only the captured item's id is passed on; its other fields are ignored.
 */
internal class ToggleTodoAction(private val vm: TodoViewModel, private val todo: TodoItemEntity) : () -> Unit {
    override fun invoke() {
        vm.toggle(todo.id)
    }
}

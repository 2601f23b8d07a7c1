package com.bravitec.app.ui.todo

import com.bravitec.app.model.entity.TodoItemEntity

/**
 * Only the captured item's id is passed on; its other fields are ignored.
 */
internal class DeleteTodoAction(private val vm: TodoViewModel, private val todo: TodoItemEntity) : () -> Unit {
    override fun invoke() {
        vm.delete(todo.id)
    }
}

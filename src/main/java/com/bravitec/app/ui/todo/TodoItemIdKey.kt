package com.bravitec.app.ui.todo

import com.bravitec.app.model.entity.TodoItemEntity

/**
 * Keys an item by its id alone, so two items sharing an id get the same key.
 */
internal object TodoItemIdKey : (TodoItemEntity) -> Any {
    override fun invoke(it: TodoItemEntity): Any = it.id
}

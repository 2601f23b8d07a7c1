package com.bravitec.app.service.sync

import com.bravitec.app.model.entity.TodoItemEntity

internal val pendingTodoTitle: (TodoItemEntity) -> CharSequence = { it.title }

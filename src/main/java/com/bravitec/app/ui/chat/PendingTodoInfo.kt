package com.bravitec.app.ui.chat

/** 待确认待办信息 */
data class PendingTodoInfo(
    val title: String,
    val priority: Int = 2,
    val dateTimeMillis: Long? = null,
)

/*
 * Holds one action item: a title, an optional assignee and deadline, and a changeable to-do flag.
 */
package com.bravitec.app.ui.meeting

data class ActionItem(
    val title: String,
    val assignee: String = "",
    val deadline: String = "",
    var addedToTodo: Boolean = false
)

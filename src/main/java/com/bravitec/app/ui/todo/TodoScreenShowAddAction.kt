/*
 * A callback that opens the add-item dialog by setting its shared flag to true.
 */
package com.bravitec.app.ui.todo

import androidx.compose.runtime.MutableState

class TodoScreenShowAddAction(
    private val showAddDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAddDialog.value = true
    }
}

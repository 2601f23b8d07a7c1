/*
 * Handler that sets the view model's filter key to "urgent".
 */
package com.bravitec.app.ui.todo

internal class UrgentFilterAction(private val vm: TodoViewModel) : () -> Unit {
    override fun invoke() {
        vm.setFilter("urgent")
    }
}

/*
 * Handler that sets the view model's filter key to "overdue".
 */
package com.bravitec.app.ui.todo

internal class OverdueFilterAction(private val vm: TodoViewModel) : () -> Unit {
    override fun invoke() {
        vm.setFilter("overdue")
    }
}

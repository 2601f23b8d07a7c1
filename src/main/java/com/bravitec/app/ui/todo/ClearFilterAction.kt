/*
 * Click handler that clears the view model's filter by passing null.
 */
package com.bravitec.app.ui.todo

internal class ClearFilterAction(private val vm: TodoViewModel) : () -> Unit {
    override fun invoke() {
        vm.setFilter(null)
    }
}

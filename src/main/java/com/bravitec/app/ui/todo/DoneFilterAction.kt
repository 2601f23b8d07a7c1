/*
 * Handler that sets the view model's filter key to "done".
 */
package com.bravitec.app.ui.todo

internal class DoneFilterAction(private val vm: TodoViewModel) : () -> Unit {
    override fun invoke() {
        vm.setFilter("done")
    }
}

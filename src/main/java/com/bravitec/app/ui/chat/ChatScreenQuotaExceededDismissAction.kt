/*
 * Dismisses the quota-exceeded notice by delegating to the view model.
 */
package com.bravitec.app.ui.chat

internal class ChatScreenQuotaExceededDismissAction(
    private val vm: ChatViewModel
) : () -> Unit {
    override fun invoke() {
        vm.dismissQuotaExceeded()
    }
}

/*
 * Do-nothing action for callers that require a callback but need no effect.
 */
package com.bravitec.app.ui.finance

object ExpenseEditOverlayNoOp : () -> Unit {

    override fun invoke() {
    }
}

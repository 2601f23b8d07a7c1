/*
 * Parses the loan form states and sends them to onAdd along with a due time computed at submit.
 */
package com.bravitec.app.ui.finance

import androidx.compose.runtime.MutableState

class AddLoanSheetSubmit(
    private val onAdd: (String, Double, Int, Long, Double) -> Unit,
    private val nameState: MutableState<String>,
    private val principalState: MutableState<String>,
    private val remainingState: MutableState<String>,
    private val monthlyState: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        // Text that does not parse becomes 0.0 or 0. The offset 30L * 86_400_000L is 2,592,000,000
        // ms, which stays a Long so the product cannot overflow Int.
        onAdd(
            nameState.value.trim(),
            principalState.value.toDoubleOrNull() ?: 0.0,
            remainingState.value.toIntOrNull() ?: 0,
            // next due date: 30 days from now
            System.currentTimeMillis() + 30L * 86_400_000L,
            monthlyState.value.toDoubleOrNull() ?: 0.0
        )
    }
}

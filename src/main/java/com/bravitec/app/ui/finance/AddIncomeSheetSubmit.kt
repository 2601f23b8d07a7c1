/*
 * Sends the trimmed name, the parsed amount, the parsed payday and a fixed icon string to onAdd.
 */
package com.bravitec.app.ui.finance

import androidx.compose.runtime.MutableState

class AddIncomeSheetSubmit(
    private val onAdd: (String, Double, Int, String) -> Unit,
    private val nameState: MutableState<String>,
    private val amountState: MutableState<String>,
    private val paydayState: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        // Payday text that does not parse, such as "" or "3rd", becomes day 15, and amount text
        // that does not parse becomes 0.0.
        onAdd(
            nameState.value.trim(),
            amountState.value.toDoubleOrNull() ?: 0.0,
            paydayState.value.toIntOrNull() ?: 15,
            "💰"
        )
    }
}

/*
 * Sends the trimmed name, the parsed amount and the current icon state to onAdd.
 */
package com.bravitec.app.ui.finance

import androidx.compose.runtime.MutableState

class AddExpenseSheetSubmit(
    private val onAdd: (String, Double, String) -> Unit,
    private val nameState: MutableState<String>,
    private val amountState: MutableState<String>,
    private val iconState: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        // The icon is passed unchanged, while amount text that fails to parse, such as "", becomes
        // 0.0.
        onAdd(
            nameState.value.trim(),
            amountState.value.toDoubleOrNull() ?: 0.0,
            iconState.value
        )
    }
}

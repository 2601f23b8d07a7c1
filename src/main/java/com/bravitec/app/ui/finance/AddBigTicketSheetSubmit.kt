/*
 * Sends the trimmed name, the parsed amount and a fixed icon string to onAdd.
 */
package com.bravitec.app.ui.finance

import androidx.compose.runtime.MutableState

class AddBigTicketSheetSubmit(
    private val onAdd: (String, Double, String) -> Unit,
    private val nameState: MutableState<String>,
    private val amountState: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        // Amount text "12.5" is sent as 12.5, while empty or non-numeric text is sent as 0.0.
        onAdd(
            nameState.value.trim(),
            amountState.value.toDoubleOrNull() ?: 0.0,
            "\uD83D\uDECD\uFE0F"
        )
    }
}

/*
 * Sends the trimmed name, the parsed price and a fixed icon string to onAdd.
 */
package com.bravitec.app.ui.finance

import androidx.compose.runtime.MutableState

class AddWishlistSheetSubmit(
    private val onAdd: (String, Double, String) -> Unit,
    private val nameState: MutableState<String>,
    private val priceState: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        // Price text that fails to parse, such as "", is sent as 0.0.
        onAdd(
            nameState.value.trim(),
            priceState.value.toDoubleOrNull() ?: 0.0,
            "🎯"
        )
    }
}

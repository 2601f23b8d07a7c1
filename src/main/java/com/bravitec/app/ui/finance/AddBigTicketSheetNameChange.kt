/*
 * Writes each edited name text into the state that submit later trims.
 */
package com.bravitec.app.ui.finance

import androidx.compose.runtime.MutableState

class AddBigTicketSheetNameChange(
    private val nameState: MutableState<String>
) : (String) -> Unit {

    override fun invoke(value: String) {
        nameState.value = value
    }
}

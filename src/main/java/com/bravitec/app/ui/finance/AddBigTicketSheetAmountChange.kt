/*
 * Writes each edited amount text, unparsed, into the state that submit later reads.
 */
package com.bravitec.app.ui.finance

import androidx.compose.runtime.MutableState

class AddBigTicketSheetAmountChange(
    private val amountState: MutableState<String>
) : (String) -> Unit {

    override fun invoke(value: String) {
        amountState.value = value
    }
}

/*
 * Writes each edited remaining text, unparsed, into the state that submit parses as an Int.
 */
package com.bravitec.app.ui.finance

import androidx.compose.runtime.MutableState

class AddLoanSheetRemainingChange(
    private val remainingState: MutableState<String>
) : (String) -> Unit {

    override fun invoke(value: String) {
        remainingState.value = value
    }
}

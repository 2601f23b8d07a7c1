/*
 * Writes each edited principal text, unparsed, into the state that submit parses as a Double.
 */
package com.bravitec.app.ui.finance

import androidx.compose.runtime.MutableState

class AddLoanSheetPrincipalChange(
    private val principalState: MutableState<String>
) : (String) -> Unit {

    override fun invoke(value: String) {
        principalState.value = value
    }
}

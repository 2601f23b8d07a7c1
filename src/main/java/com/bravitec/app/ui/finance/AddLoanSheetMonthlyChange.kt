/*
 * Writes each edited monthly text, unparsed, into the state that submit parses.
 */
package com.bravitec.app.ui.finance

import androidx.compose.runtime.MutableState

class AddLoanSheetMonthlyChange(
    private val monthlyState: MutableState<String>
) : (String) -> Unit {

    override fun invoke(value: String) {
        monthlyState.value = value
    }
}

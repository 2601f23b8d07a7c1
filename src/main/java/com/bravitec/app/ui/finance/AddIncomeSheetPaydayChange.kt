/*
 * Writes each edited payday text into the state that submit parses as an Int.
 */
package com.bravitec.app.ui.finance

import androidx.compose.runtime.MutableState

class AddIncomeSheetPaydayChange(
    private val paydayState: MutableState<String>
) : (String) -> Unit {

    override fun invoke(value: String) {
        paydayState.value = value
    }
}

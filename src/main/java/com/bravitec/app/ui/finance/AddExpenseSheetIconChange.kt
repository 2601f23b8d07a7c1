/*
 * Writes each chosen icon string into the state that submit passes on.
 */
package com.bravitec.app.ui.finance

import androidx.compose.runtime.MutableState

class AddExpenseSheetIconChange(
    private val iconState: MutableState<String>
) : (String) -> Unit {

    override fun invoke(value: String) {
        iconState.value = value
    }
}

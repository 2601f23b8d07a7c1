/*
 * Writes each edited price text, unparsed, into the state that submit parses.
 */
package com.bravitec.app.ui.finance

import androidx.compose.runtime.MutableState

class AddWishlistSheetPriceChange(
    private val priceState: MutableState<String>
) : (String) -> Unit {

    override fun invoke(value: String) {
        priceState.value = value
    }
}

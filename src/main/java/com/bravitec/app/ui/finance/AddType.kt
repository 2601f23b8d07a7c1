package com.bravitec.app.ui.finance

/**
 * Private at top level, so only code in this file can use it.
 */
private enum class AddType {
    EXPENSE, BIGTICKET, LOAN, INCOME, WISHLIST
}

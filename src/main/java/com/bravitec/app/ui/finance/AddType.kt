/*
 * Declares five fixed constants, EXPENSE through WISHLIST, with no attached data.
 */
package com.bravitec.app.ui.finance

enum class AddType {
    EXPENSE, BIGTICKET, LOAN, INCOME, WISHLIST
}

/*
 * Exposes the finance records held by FinanceService to the UI as five StateFlows of entity lists,
 * and turns user actions into service calls. Each list flow starts as an empty list and begins
 * collecting the service's flow only when it is first read, then keeps collecting for the
 * ViewModel's lifetime. Every add, update or remove method launches a coroutine in viewModelScope
 * and returns at once, so changes reach the UI only when the service's flows emit new lists. The
 * selected tab index is the only state kept here.
 */
package com.bravitec.app.ui.finance

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bravitec.app.model.entity.BigTicketItemEntity
import com.bravitec.app.model.entity.DailyExpenseEntity
import com.bravitec.app.model.entity.IncomeRecordEntity
import com.bravitec.app.model.entity.LoanRecordEntity
import com.bravitec.app.model.entity.WishlistItemEntity
import com.bravitec.app.service.finance.FinanceService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class FinanceViewModel @Inject constructor(
    private val financeService: FinanceService
) : ViewModel() {

    /**
     * With SharingStarted.Lazily, the service flow is collected from the first subscriber until
     * viewModelScope is cancelled. Until its first emission, readers see an empty list, which
     * looks the same as having no records.
     */
    val expenses: StateFlow<List<DailyExpenseEntity>> = financeService.getAllExpenses()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val bigTickets: StateFlow<List<BigTicketItemEntity>> = financeService.getAllBigTickets()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val loans: StateFlow<List<LoanRecordEntity>> = financeService.getAllLoans()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val wishlist: StateFlow<List<WishlistItemEntity>> = financeService.getAllWishlist()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val incomes: StateFlow<List<IncomeRecordEntity>> = financeService.getAllIncome()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /**
     * Because it lives in the ViewModel, the tab index outlives configuration changes. No bounds
     * check is made, so any Int is stored.
     */
    private val _selectedTab = MutableStateFlow(0)
    /**
     * Typed as read-only, so outside code changes the tab through selectTab.
     */
    val selectedTab: StateFlow<Int> = _selectedTab

    fun selectTab(tab: Int) { _selectedTab.value = tab }

    /**
     * Returns before the write completes and gives the caller no result; the new expense shows up
     * only through the expenses flow.
     */
    fun addExpense(name: String, amount: Double, icon: String) {
        viewModelScope.launch { financeService.addExpense(name, amount, icon) }
    }

    fun removeExpense(id: String) {
        viewModelScope.launch { financeService.removeExpense(id) }
    }

    /**
     * The caller supplies every field, including the date, and the service receives all of them
     * together with the id.
     */
    fun updateExpense(id: String, name: String, amount: Double, icon: String, date: Long) {
        viewModelScope.launch { financeService.updateExpense(id, name, amount, icon, date) }
    }

    fun addBigTicket(name: String, amount: Double, icon: String) {
        viewModelScope.launch { financeService.addBigTicket(name, amount, icon) }
    }

    fun removeBigTicket(id: String) {
        viewModelScope.launch { financeService.removeBigTicket(id) }
    }

    fun addLoan(name: String, principal: Double, remaining: Int, nextPayment: Long, monthly: Double) {
        viewModelScope.launch { financeService.addLoan(name, principal, remaining, nextPayment, monthly) }
    }

    fun removeLoan(id: String) {
        viewModelScope.launch { financeService.removeLoan(id) }
    }

    fun addIncome(name: String, amount: Double, payday: Int, icon: String) {
        viewModelScope.launch { financeService.addIncome(name, amount, payday, icon) }
    }

    fun removeIncome(id: String) {
        viewModelScope.launch { financeService.removeIncome(id) }
    }

    fun addWishlist(name: String, price: Double, icon: String) {
        viewModelScope.launch { financeService.addWishlistItem(name, price, icon) }
    }

    fun removeWishlist(id: String) {
        viewModelScope.launch { financeService.removeWishlistItem(id) }
    }

    fun markWishlistPurchased(id: String) {
        viewModelScope.launch { financeService.markWishlistPurchased(id) }
    }

    /**
     * The service decides how to parse the free-form message and what it adds. Any change appears
     * through whichever list flow the service updates.
     */
    fun parseAndAdd(message: String) {
        viewModelScope.launch { financeService.parseAndAdd(message) }
    }
}

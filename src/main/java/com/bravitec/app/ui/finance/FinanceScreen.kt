/*
 * Renders the finance screen: six tabs (overview, expenses, big tickets, loans, income, wishlist)
 * over lists collected from FinanceViewModel's state flows, plus sheets for adding entries and for
 * editing one expense. The selected tab index lives in the view model, while which sheet is open
 * is local remembered state; AddSheet and ExpenseEditOverlay draw on top of the content in the
 * same Box and clear that state through their onDone callbacks. Sheet fields keep raw strings in
 * MutableState holders, and the AddXxx helper objects receive those holders together with the
 * view-model function that a submit calls. The overview totals are recomputed from the current
 * lists on every recomposition.
 */
package com.bravitec.app.ui.finance

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.bravitec.app.R
import com.bravitec.app.model.entity.DailyExpenseEntity
import com.bravitec.app.ui.components.ExpenseIconPicker
import com.bravitec.app.ui.components.GradientButton
import com.bravitec.app.ui.components.OBBarChart
import com.bravitec.app.ui.components.OBLineChart
import com.bravitec.app.ui.theme.OBColors
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

@Composable
fun FinanceScreen(navController: NavController, vm: FinanceViewModel = hiltViewModel()) {
    val expenses by vm.expenses.collectAsState()
    val bigTickets by vm.bigTickets.collectAsState()
    val loans by vm.loans.collectAsState()
    val wishlist by vm.wishlist.collectAsState()
    val incomes by vm.incomes.collectAsState()
    val selectedTab by vm.selectedTab.collectAsState()
    // Non-null means an add sheet of that type is open; the Add button sets it and the sheet's
    // onDone clears it.
    var adding by remember { mutableStateOf<AddType?>(null) }
    // Non-null opens the edit overlay for that expense; only taps on expense-tab rows set it.
    var editing by remember { mutableStateOf<DailyExpenseEntity?>(null) }

    val tabs = listOf(
        FinTab(stringResource(R.string.finance_tab_overview), OBColors.Gold),
        FinTab(stringResource(R.string.finance_tab_expenses), OBColors.Orange),
        FinTab(stringResource(R.string.finance_tab_big_tickets), OBColors.Purple),
        FinTab(stringResource(R.string.finance_tab_loans), OBColors.Red),
        FinTab(stringResource(R.string.finance_tab_income), OBColors.Green),
        FinTab(stringResource(R.string.finance_tab_wishlist), OBColors.Pink),
    )
    // Parallel to tabs by index. Both the overview tab (0) and the expenses tab (1) map to
    // EXPENSE, so Add on the overview opens the expense sheet. Its order must match tabs and the
    // when branches below.
    val addTypes = listOf(AddType.EXPENSE, AddType.EXPENSE, AddType.BIGTICKET, AddType.LOAN, AddType.INCOME, AddType.WISHLIST)
    val zone = ZoneId.systemDefault()
    // Turns a stored epoch-millisecond date into a calendar day in the device's time zone, so an
    // entry made late in the evening counts on that local day and not on the UTC one.
    fun dayOf(millis: Long) = Instant.ofEpochMilli(millis).atZone(zone).toLocalDate()
    val today = LocalDate.now(zone)
    // Comparing the first day of each month checks year and month together. For example, an
    // expense on the 5th and today the 20th of the same month both map to the 1st and count, while
    // the same month a year earlier maps to a different first day and is left out.
    val monthExpense = expenses.filter { dayOf(it.date).withDayOfMonth(1) == today.withDayOfMonth(1) }.sumOf { it.amount }
    // Unlike expenses, income and loan payments are summed over the whole list with no date
    // filter.
    val monthIncome = incomes.sumOf { it.amount }
    val monthPayment = loans.sumOf { it.monthlyPayment }
    // Seven days, oldest first: index 0 is six days ago and index 6 is today.
    val week = (6 downTo 0).map { today.minusDays(it.toLong()) }

    Box(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("‹", fontSize = 28.sp, modifier = Modifier.clickable { navController.popBackStack() }.padding(end = 12.dp))
                Text(stringResource(R.string.finance_title), fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.weight(1f))
                // selectedTab indexes addTypes directly, so it has to stay within 0..5.
                TextButton(onClick = { adding = addTypes[selectedTab] }) { Text(stringResource(R.string.add)) }
            }
            Row(modifier = Modifier.horizontalScroll(rememberScrollState()).padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                tabs.forEachIndexed { i, tab ->
                    val sel = i == selectedTab
                    Text(
                        tab.label, color = if (sel) tab.color else OBColors.TextSecondary, fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal,
                        modifier = Modifier.clip(RoundedCornerShape(12.dp)).background(tab.color.copy(alpha = if (sel) 0.15f else 0.05f))
                            .clickable { vm.selectTab(i) }.padding(horizontal = 12.dp, vertical = 6.dp),
                    )
                }
            }
            // weight(1f) gives the list the height left below the header and tab row, so it
            // scrolls on its own instead of stretching the Column.
            LazyColumn(modifier = Modifier.weight(1f)) {
                // Tab indices follow the order of tabs; any index above 4 falls through to the
                // wishlist.
                when (selectedTab) {
                    0 -> item {
                        Stat(stringResource(R.string.finance_monthly_expense), money(monthExpense))
                        Stat(stringResource(R.string.finance_monthly_income), money(monthIncome))
                        Stat(stringResource(R.string.finance_monthly_payment), money(monthPayment))
                        // The count is formatted into the label itself, so the value string is
                        // left empty.
                        Stat(stringResource(R.string.finance_loans_count, loans.size), "")
                        // Only wishlist items with no purchasedDate count as still wanted.
                        Stat(stringResource(R.string.finance_wishlist_count, wishlist.count { it.purchasedDate == null }), "")
                        OBBarChart(
                            listOf(monthExpense, monthIncome, monthPayment).map { it.toFloat() },
                            listOf(R.string.finance_tab_expenses, R.string.finance_tab_income, R.string.finance_tab_loans).map { stringResource(it) },
                            OBColors.Gold, Modifier.padding(top = 12.dp),
                        )
                    }
                    1 -> {
                        item {
                            // One point per day of week. Each point is the sum of the expenses
                            // whose date falls on that local day, or 0 if there are none.
                            OBLineChart(week.map { d -> expenses.filter { dayOf(it.date) == d }.sumOf { it.amount }.toFloat() },
                                week.map { "${it.dayOfMonth}" }, OBColors.Orange, Modifier.padding(bottom = 8.dp))
                        }
                        // Keying by id lets rows keep their identity when expenses are added or
                        // removed. The trailing lambda deletes the expense, and onClick opens the
                        // edit overlay.
                        items(expenses, key = { it.id }) { e ->
                            FinRow(e.categoryIcon, e.name, money(e.amount), onClick = { editing = e }) { vm.removeExpense(e.id) }
                        }
                    }
                    // Big-ticket, loan, income and wishlist rows pass no onClick, so only expense
                    // rows can be edited.
                    2 -> items(bigTickets, key = { it.id }) { b -> FinRow(b.itemIcon, b.name, money(b.purchaseAmount)) { vm.removeBigTicket(b.id) } }
                    // Shows the remaining payment count after ×, and the monthly payment with a
                    // per-month suffix.
                    3 -> items(loans, key = { it.id }) { l ->
                        FinRow("🏦", "${l.name} ×${l.remainingPayments}", money(l.monthlyPayment) + stringResource(R.string.finance_per_month)) { vm.removeLoan(l.id) }
                    }
                    // The payday number is shown after a calendar emoji next to the income name.
                    4 -> items(incomes, key = { it.id }) { r -> FinRow(r.icon, "${r.name} 📅${r.payday}", money(r.amount)) { vm.removeIncome(r.id) } }
                    else -> items(wishlist, key = { it.id }) { w ->
                        FinRow(w.icon, w.name, money(w.price), extra = {
                            if (w.purchasedDate == null) TextButton(onClick = { vm.markWishlistPurchased(w.id) }) { Text(stringResource(R.string.finance_purchased)) }
                            else Text("✓ " + stringResource(R.string.finance_purchased), color = OBColors.Green, fontSize = 12.sp)
                        }) { vm.removeWishlist(w.id) }
                    }
                }
            }
        }
        // These are drawn after the Column inside the Box, so the open sheet lies over the screen
        // content.
        adding?.let { AddSheet(it, vm) { adding = null } }
        editing?.let { ExpenseEditOverlay(it, vm) { editing = null } }
    }
}

/**
 * Formats with two decimals after a yen sign, so 12.5 gives ¥12.50. String.format uses the default
 * locale, so the decimal separator follows the device settings.
 */
private fun money(v: Double) = "¥" + "%.2f".format(v)

@Composable
private fun Stat(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Text(label, color = OBColors.TextSecondary, modifier = Modifier.weight(1f))
        Text(value, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun FinRow(icon: String, name: String, value: String, onClick: (() -> Unit)? = null, extra: @Composable () -> Unit = {}, onDelete: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier).padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(icon, fontSize = 22.sp, modifier = Modifier.padding(end = 10.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(name, fontWeight = FontWeight.Medium)
            Text(value, color = OBColors.TextSecondary, fontSize = 13.sp)
        }
        extra()
        TextButton(onClick = onDelete) { Text(stringResource(R.string.delete), color = OBColors.Red) }
    }
}

/** Bottom card over a dimmed backdrop; a tap on the backdrop closes it, a tap on the card does nothing. */
@Composable
private fun SheetFrame(onDismiss: () -> Unit, onFrameClick: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // The dimmed backdrop fills the whole screen and is clickable, so a tap anywhere outside the
    // card calls onDismiss.
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.35f)).clickable(onClick = onDismiss),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // The card has its own clickable, with a remembered interaction source and no indication.
        // It takes taps on the card without a ripple, so they never reach the backdrop's dismiss.
        // verticalScroll lets long forms scroll inside the card.
        Column(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
                .background(MaterialTheme.colorScheme.surface)
                .clickable(remember { MutableInteractionSource() }, null, onClick = onFrameClick)
                .verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = content,
        )
    }
}

@Composable
private fun Field(state: MutableState<String>, onChange: (String) -> Unit, hint: String, number: Boolean = false) {
    OutlinedTextField(
        value = state.value, onValueChange = onChange, placeholder = { Text(hint) }, singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = if (number) KeyboardType.Decimal else KeyboardType.Text),
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
private fun AddSheet(type: AddType, vm: FinanceViewModel, onDone: () -> Unit) {
    // All sheet types share these five holders. amount also holds a loan's principal, and count
    // holds a loan's remaining payments or an income's payday.
    val name = remember { mutableStateOf("") }
    val amount = remember { mutableStateOf("") }
    val icon = remember { mutableStateOf("💰") }
    val count = remember { mutableStateOf("") }
    val monthly = remember { mutableStateOf("") }
    SheetFrame(onDone, AddSheetFrameNoOp) {
        // Each branch draws its fields and ends with a submit helper, which becomes the value of
        // the when. Drawing the fields is a side effect of evaluating the branch.
        val submit: () -> Unit = when (type) {
            AddType.EXPENSE -> {
                Field(name, AddExpenseSheetNameChange(name), "📝")
                Field(amount, AddExpenseSheetAmountChange(amount), "¥", true)
                ExpenseIconPicker(icon.value, AddExpenseSheetIconChange(icon))
                AddExpenseSheetSubmit(vm::addExpense, name, amount, icon)
            }
            AddType.BIGTICKET -> {
                Field(name, AddBigTicketSheetNameChange(name), "🛍️")
                Field(amount, AddBigTicketSheetAmountChange(amount), "¥", true)
                AddBigTicketSheetSubmit(vm::addBigTicket, name, amount)
            }
            AddType.LOAN -> {
                Field(name, AddLoanSheetNameChange(name), "🏦")
                Field(amount, AddLoanSheetPrincipalChange(amount), "¥", true)
                Field(count, AddLoanSheetRemainingChange(count), "#", true)
                Field(monthly, AddLoanSheetMonthlyChange(monthly), "¥" + stringResource(R.string.finance_per_month), true)
                AddLoanSheetSubmit(vm::addLoan, name, amount, count, monthly)
            }
            AddType.INCOME -> {
                Field(name, AddIncomeSheetNameChange(name), "💰")
                Field(amount, AddIncomeSheetAmountChange(amount), "¥", true)
                Field(count, AddIncomeSheetPaydayChange(count), "📅", true)
                AddIncomeSheetSubmit(vm::addIncome, name, amount, count)
            }
            AddType.WISHLIST -> {
                Field(name, AddWishlistSheetNameChange(name), "🎯")
                Field(amount, AddWishlistSheetPriceChange(amount), "¥", true)
                AddWishlistSheetSubmit(vm::addWishlist, name, amount)
            }
        }
        // submit runs before onDone, so the submit helper reads the field holders before the
        // parent clears adding and the sheet closes.
        GradientButton(stringResource(R.string.add), { submit(); onDone() }, Modifier.fillMaxWidth())
    }
}

@Composable
private fun ExpenseEditOverlay(expense: DailyExpenseEntity, vm: FinanceViewModel, onDone: () -> Unit) {
    val name = remember { mutableStateOf(expense.name) }
    // Shows the amount through Double's toString, so 12.5 appears as "12.5" and 30.0 as "30.0".
    val amount = remember { mutableStateOf("${expense.amount}") }
    val icon = remember { mutableStateOf(expense.categoryIcon) }
    SheetFrame(onDone, ExpenseEditOverlayNoOp) {
        Field(name, AddExpenseSheetNameChange(name), "📝")
        Field(amount, AddExpenseSheetAmountChange(amount), "¥", true)
        ExpenseIconPicker(icon.value, AddExpenseSheetIconChange(icon))
        // Reuses the add-expense helpers but sends the result to updateExpense with the original
        // id and date, so an edit never moves the expense to another day.
        val save = AddExpenseSheetSubmit({ n, a, i -> vm.updateExpense(expense.id, n, a, i, expense.date) }, name, amount, icon)
        GradientButton(stringResource(R.string.save), { save(); onDone() }, Modifier.fillMaxWidth())
        // Deletes and closes in one tap, with no confirmation.
        TextButton(onClick = { vm.removeExpense(expense.id); onDone() }, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.delete), color = OBColors.Red)
        }
    }
}

/*
 * Reads and writes five kinds of personal finance records (daily expenses, big-ticket purchases,
 * loans, wishlist items and income), each kept in its own DAO under a random UUID. Reads return
 * the DAO's Flow directly. Writes upsert the local row, and only addExpense starts a background
 * sync. Removals first try to delete the matching remote record, then always delete the local row.
 * A wishlist purchase also adds a big ticket, and parseAndAdd turns free text into an expense or
 * big ticket through an AI chat client.
 */
package com.bravitec.app.service.finance

import com.bravitec.app.data.local.dao.BigTicketDao
import com.bravitec.app.data.local.dao.ExpenseDao
import com.bravitec.app.data.local.dao.IncomeDao
import com.bravitec.app.data.local.dao.LoanDao
import com.bravitec.app.data.local.dao.WishlistDao
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.model.entity.BigTicketItemEntity
import com.bravitec.app.model.entity.DailyExpenseEntity
import com.bravitec.app.model.entity.IncomeRecordEntity
import com.bravitec.app.model.entity.LoanRecordEntity
import com.bravitec.app.model.entity.WishlistItemEntity
import com.bravitec.app.service.ai.OpenAICompatibleClient
import com.bravitec.app.service.sync.SyncManager
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

@Singleton
class FinanceService @Inject constructor(
    private val expenseDao: ExpenseDao,
    private val bigTicketDao: BigTicketDao,
    private val loanDao: LoanDao,
    private val wishlistDao: WishlistDao,
    private val incomeDao: IncomeDao,
    private val pbApi: PocketBaseApi,
    private val aiClient: OpenAICompatibleClient,
    private val syncManager: SyncManager
) {
    /**
     * Sync work runs on this IO scope, so a suspend caller such as addExpense returns without
     * waiting for syncAll.
     */
    private val syncScope = CoroutineScope(Dispatchers.IO)

    /**
     * Fire-and-forget: any exception from syncAll is swallowed, so a failed sync is not reported
     * to the caller.
     */
    private fun triggerSync() {
        syncScope.launch {
            try { syncManager.syncAll() } catch (_: Exception) {}
        }
    }

    // -- Daily Expenses --

    fun getAllExpenses(): Flow<List<DailyExpenseEntity>> = expenseDao.getAll()

    fun getExpensesByDateRange(start: Long, end: Long): Flow<List<DailyExpenseEntity>> =
        expenseDao.getByDateRange(start, end)

    /**
     * Each call gets a fresh UUID, so two calls with identical values store two separate expenses.
     */
    suspend fun addExpense(name: String, amount: Double, icon: String = "💰", date: Long = System.currentTimeMillis()) {
        val entity = DailyExpenseEntity(id = UUID.randomUUID().toString(), name = name, amount = amount, date = date, categoryIcon = icon)
        expenseDao.upsert(entity)
        triggerSync()
    }

    /**
     * Builds a new entity instead of copying the stored row, so any field not passed here, such as
     * remoteId, takes the constructor's value. No sync is triggered.
     */
    suspend fun updateExpense(id: String, name: String, amount: Double, icon: String, date: Long) {
        val entity = DailyExpenseEntity(id = id, name = name, amount = amount, date = date, categoryIcon = icon)
        expenseDao.upsert(entity)
    }

    /**
     * The remote delete must come first because the remoteId is read from the local row. If the id
     * is unknown, both steps do nothing. If the remote delete fails or the user is logged out, the
     * local row is still removed.
     */
    suspend fun removeExpense(id: String) {
        val item = expenseDao.getById(id)
        item?.remoteId?.let { remote ->
            if (pbApi.isLoggedIn()) {
                try { pbApi.delete("daily_expenses", remote) } catch (_: Exception) {}
            }
        }
        expenseDao.deleteById(id)
    }

    // -- Big Ticket Items --

    fun getAllBigTickets(): Flow<List<BigTicketItemEntity>> = bigTicketDao.getAll()

    /**
     * Unlike addExpense, this does not trigger a sync.
     */
    suspend fun addBigTicket(name: String, amount: Double, icon: String = "🛒", date: Long = System.currentTimeMillis()) {
        val entity = BigTicketItemEntity(id = UUID.randomUUID().toString(), name = name, purchaseAmount = amount, purchaseDate = date, itemIcon = icon)
        bigTicketDao.upsert(entity)
    }

    suspend fun removeBigTicket(id: String) {
        val item = bigTicketDao.getById(id)
        item?.remoteId?.let { remote ->
            if (pbApi.isLoggedIn()) {
                try { pbApi.delete("big_ticket_items", remote) } catch (_: Exception) {}
            }
        }
        bigTicketDao.deleteById(id)
    }

    // -- Loans --

    fun getAllLoans(): Flow<List<LoanRecordEntity>> = loanDao.getAll()

    suspend fun addLoan(name: String, principal: Double, remainingPayments: Int, nextPaymentDate: Long, monthlyPayment: Double) {
        val entity = LoanRecordEntity(
            id = UUID.randomUUID().toString(),
            name = name, principal = principal, remainingPayments = remainingPayments,
            nextPaymentDate = nextPaymentDate, monthlyPayment = monthlyPayment
        )
        loanDao.upsert(entity)
    }

    /**
     * Uses the same remote-then-local order as removeExpense.
     */
    suspend fun removeLoan(id: String) {
        val item = loanDao.getById(id)
        item?.remoteId?.let { remote ->
            if (pbApi.isLoggedIn()) {
                try { pbApi.delete("loan_records", remote) } catch (_: Exception) {}
            }
        }
        loanDao.deleteById(id)
    }

    // -- Wishlist --

    fun getAllWishlist(): Flow<List<WishlistItemEntity>> = wishlistDao.getAll()

    suspend fun addWishlistItem(name: String, price: Double, icon: String = "🎯") {
        val entity = WishlistItemEntity(id = UUID.randomUUID().toString(), name = name, price = price, icon = icon)
        wishlistDao.upsert(entity)
    }

    suspend fun markWishlistPurchased(id: String) {
        // An unknown id returns without changing anything or adding a big ticket.
        val item = wishlistDao.getById(id) ?: return
        // The item stays in the wishlist with purchasedDate set, and a new big ticket with a fresh
        // id and the current time is added. Calling this twice adds two big tickets.
        wishlistDao.upsert(item.copy(purchasedDate = System.currentTimeMillis()))
        // 转入大件
        addBigTicket(item.name, item.price, item.icon)
    }

    suspend fun removeWishlistItem(id: String) {
        val item = wishlistDao.getById(id)
        item?.remoteId?.let { remote ->
            if (pbApi.isLoggedIn()) {
                try { pbApi.delete("wishlist_items", remote) } catch (_: Exception) {}
            }
        }
        wishlistDao.deleteById(id)
    }

    // -- Income Records --

    fun getAllIncome(): Flow<List<IncomeRecordEntity>> = incomeDao.getAll()

    suspend fun addIncome(name: String, amount: Double, payday: Int, icon: String = "💰") {
        val entity = IncomeRecordEntity(id = UUID.randomUUID().toString(), name = name, amount = amount, payday = payday, icon = icon)
        incomeDao.upsert(entity)
    }

    suspend fun removeIncome(id: String) {
        val item = incomeDao.getById(id)
        item?.remoteId?.let { remote ->
            if (pbApi.isLoggedIn()) {
                try { pbApi.delete("income_records", remote) } catch (_: Exception) {}
            }
        }
        incomeDao.deleteById(id)
    }

    // -- AI-powered parsing --

    suspend fun parseAndAdd(message: String): String? {
        // Returns null without calling the model when the client is not configured. Null is also
        // the result for every failure below, so callers cannot tell the causes apart.
        if (!aiClient.isConfigured) return null

        // The prompt asks for a single JSON object, and the 500 threshold it states is checked
        // again locally.
        val prompt = """分析以下文本，提取财务信息并返回JSON格式：
{"type":"expense|bigticket","name":"名称","amount":数字,"icon":"emoji"}
如果金额>=500，type为bigticket。
文本：$message"""

        // A chat failure returns null before anything is written.
        val response = try { aiClient.chat(prompt) } catch (e: Exception) { return null }
        return try {
            // The whole trimmed reply must parse as one JSON object, so a reply with surrounding
            // prose or code fences fails here and yields null.
            val json = Json.parseToJsonElement(response.trim()).jsonObject
            val type = json["type"]?.jsonPrimitive?.content ?: "expense"
            // Name and amount are required, while a missing type or icon falls back to a default.
            // The amount may be a JSON number or a numeric string; anything else returns null.
            val name = json["name"]?.jsonPrimitive?.content ?: return null
            val amount = json["amount"]?.jsonPrimitive?.doubleOrNull ?: return null
            val icon = json["icon"]?.jsonPrimitive?.content ?: "💰"

            // Either condition is enough. For example, type "expense" with amount 800 is still
            // stored as a big ticket, and type "bigticket" with amount 30 is too. Only the expense
            // path triggers a sync.
            if (type == "bigticket" || amount >= 500) {
                addBigTicket(name, amount, icon)
            } else {
                addExpense(name, amount, icon)
            }
            "已记录：$icon $name ¥${"%.2f".format(amount)}"
        } catch (e: Exception) {
            // This also catches exceptions thrown by the DAO writes in addBigTicket or addExpense,
            // so a failed save returns null as well.
            null
        }
    }
}

package com.bravitec.app.service.sync

import com.bravitec.app.data.local.dao.BigTicketDao
import com.bravitec.app.data.local.dao.LoanDao
import com.bravitec.app.data.local.dao.WishlistDao
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.model.entity.BigTicketItemEntity
import com.bravitec.app.model.entity.LoanRecordEntity
import com.bravitec.app.model.entity.WishlistItemEntity
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.put

// Each sync pass uploads unsynced local rows and then pulls remote records.
@Singleton
class SyncManager @Inject constructor(
    private val bigTicketDao: BigTicketDao,
    private val loanDao: LoanDao,
    private val wishlistDao: WishlistDao,
    private val api: PocketBaseApi
) {

    private suspend fun syncBigTickets() {
        bigTicketDao.getUnsynced().forEach { e ->
            val data = buildJsonObject {
                put("localId", e.id); put("deviceId", getDeviceId()); put("userId", api.userId)
                put("name", e.name); put("purchaseAmount", e.purchaseAmount)
                put("purchaseDate", e.purchaseDate); put("itemIcon", e.itemIcon)
            }
            val remoteId = uploadRecord("big_ticket_items", e.id, e.remoteId, data)
            // Storing the returned remoteId before the pull below lets getByRemoteId recognise
            // this row's own upload, so the pull does not insert it a second time. A null result
            // leaves the row unsynced, so the next pass sends it again.
            if (remoteId != null) bigTicketDao.upsert(e.copy(synced = true, remoteId = remoteId))
        }
        // Insert remote records that are not yet known locally
        pullRemote("big_ticket_items") { record ->
            val pid = record["id"]?.jsonPrimitive?.content ?: return@pullRemote
            // Only records with no matching local row are inserted. A local row with this remoteId
            // is never updated from the server, and a record without an "id" is skipped.
            if (bigTicketDao.getByRemoteId(pid) == null) {
                // The sender's localId is reused so the row keeps the same id on every device. A
                // random UUID is used only when that field is absent.
                bigTicketDao.upsert(BigTicketItemEntity(
                    id = record["localId"]?.jsonPrimitive?.content ?: UUID.randomUUID().toString(),
                    name = record["name"]?.jsonPrimitive?.content ?: "",
                    purchaseAmount = record["purchaseAmount"]?.jsonPrimitive?.double ?: 0.0,
                    purchaseDate = record["purchaseDate"]?.jsonPrimitive?.long ?: 0L,
                    itemIcon = record["itemIcon"]?.jsonPrimitive?.content ?: "⬤",
                    synced = true,
                    remoteId = pid
                ))
            }
        }
    }

    private suspend fun syncLoans() {
        loanDao.getUnsynced().forEach { e ->
            val data = buildJsonObject {
                put("localId", e.id); put("deviceId", getDeviceId()); put("userId", api.userId)
                put("name", e.name); put("principal", e.principal)
                put("remainingPayments", e.remainingPayments)
                put("nextPaymentDate", e.nextPaymentDate)
                put("monthlyPayment", e.monthlyPayment)
            }
            val remoteId = uploadRecord("loan_records", e.id, e.remoteId, data)
            if (remoteId != null) loanDao.upsert(e.copy(synced = true, remoteId = remoteId))
        }
        // Insert remote records that are not yet known locally
        pullRemote("loan_records") { record ->
            val pid = record["id"]?.jsonPrimitive?.content ?: return@pullRemote
            // Missing fields fall back to defaults, and remainingPayments defaults to 1, not 0.
            if (loanDao.getByRemoteId(pid) == null) {
                loanDao.upsert(LoanRecordEntity(
                    id = record["localId"]?.jsonPrimitive?.content ?: UUID.randomUUID().toString(),
                    name = record["name"]?.jsonPrimitive?.content ?: "",
                    principal = record["principal"]?.jsonPrimitive?.double ?: 0.0,
                    remainingPayments = record["remainingPayments"]?.jsonPrimitive?.int ?: 1,
                    nextPaymentDate = record["nextPaymentDate"]?.jsonPrimitive?.long ?: 0L,
                    monthlyPayment = record["monthlyPayment"]?.jsonPrimitive?.double ?: 0.0,
                    synced = true,
                    remoteId = pid
                ))
            }
        }
    }

    private suspend fun syncWishlist() {
        wishlistDao.getUnsynced().forEach { e ->
            val data = buildJsonObject {
                put("localId", e.id); put("deviceId", getDeviceId()); put("userId", api.userId)
                put("name", e.name); put("price", e.price)
                // A null purchasedDate is sent as 0 because the pull maps any value of 0 or less
                // back to null. For example, 0 returns as null and 5 stays 5, so a real value must
                // be positive to survive the round trip.
                put("addedDate", e.addedDate); put("purchasedDate", e.purchasedDate ?: 0L)
                put("icon", e.icon)
            }
            val remoteId = uploadRecord("wishlist_items", e.id, e.remoteId, data)
            if (remoteId != null) wishlistDao.upsert(e.copy(synced = true, remoteId = remoteId))
        }
        // Insert remote records that are not yet known locally
        pullRemote("wishlist_items") { record ->
            val pid = record["id"]?.jsonPrimitive?.content ?: return@pullRemote
            if (wishlistDao.getByRemoteId(pid) == null) {
                wishlistDao.upsert(WishlistItemEntity(
                    id = record["localId"]?.jsonPrimitive?.content ?: UUID.randomUUID().toString(),
                    name = record["name"]?.jsonPrimitive?.content ?: "",
                    price = record["price"]?.jsonPrimitive?.double ?: 0.0,
                    addedDate = record["addedDate"]?.jsonPrimitive?.long ?: 0L,
                    purchasedDate = record["purchasedDate"]?.jsonPrimitive?.long?.takeIf { it > 0 },
                    icon = record["icon"]?.jsonPrimitive?.content ?: "★",
                    synced = true,
                    remoteId = pid
                ))
            }
        }
    }

}

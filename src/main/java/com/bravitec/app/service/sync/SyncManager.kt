package com.bravitec.app.service.sync

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class SyncManager {
    /**
     * Returns only after every job has finished, since coroutineScope waits for all its children.
     */
    suspend fun syncAll() = coroutineScope {
        // Each async starts at once, so all seventeen syncs run concurrently with no order between
        // them.
        val jobs = listOf(
            async { syncJob1() },
            async { syncJob2() },
            async { syncJob3() },
            async { syncBigTickets() },
            async { syncLoans() },
            async { syncWishlist() },
            async { syncIncome() },
            async { syncMoods() },
            async { syncAnniversaries() },
            async { syncJob10() },
            async { syncJob11() },
            async { syncJob12() },
            async { syncJob13() },
            async { syncJob14() },
            async { syncJob15() },
            async { syncJob16() },
            async { syncJob17() },
        )
        // Await every job in turn; a failure from one await is swallowed
        jobs.forEach { runCatching { it.await() } }
    }
}

/*
 * Syncs the AI model configuration and then all business data in one background run. The config
 * sync goes first, so if it throws, the data sync is skipped for that attempt. Any exception is
 * logged and returns retry, so WorkManager runs the work again.
 */
package com.bravitec.app.worker

import android.content.Context
import android.util.Log
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.bravitec.app.service.ai.ModelConfigSync
import com.bravitec.app.service.sync.SyncManager
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

@HiltWorker
class SyncWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val syncManager: SyncManager,
    private val modelConfigSync: ModelConfigSync
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        return try {
            Log.d("SyncWorker", "Starting sync...")
            
            // 1. 同步AI模型配置（优先）
            modelConfigSync.syncModelConfig()
            
            // 2. 同步业务数据
            syncManager.syncAll()
            
            Log.d("SyncWorker", "Sync completed")
            Result.success()
        } catch (e: Exception) {
            Log.e("SyncWorker", "Sync failed", e)
            Result.retry()
        }
    }
}

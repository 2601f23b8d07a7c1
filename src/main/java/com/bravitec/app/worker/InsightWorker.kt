/*
 * Runs the insight engine's analysis in the background and saves the returned prompt as the
 * current insight. An exception from either call returns retry, so WorkManager schedules another
 * attempt.
 */
package com.bravitec.app.worker

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.bravitec.app.service.insight.InsightEngine
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

/** 后台洞察分析 */
@HiltWorker
class InsightWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val insightEngine: InsightEngine
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        return try {
            val prompt = insightEngine.analyze(true)
            // Reached only after analyze returns, so a failed analysis leaves the saved insight as
            // it was.
            insightEngine.saveCurrentInsight(prompt)
            Result.success()
        } catch (e: Exception) {
            Result.retry()
        }
    }
}

package com.bravitec.app.ui.health

import android.app.Application
import android.content.Context
import android.health.connect.datatypes.HeartRateRecord
import android.health.connect.datatypes.Metadata
import android.health.connect.datatypes.StepsRecord
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import androidx.test.core.app.ApplicationProvider
import com.bravitec.stubs.HealthConnectStub
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DebugHcTest {
    @Test
    fun debug() {
        val ctx: Context = ApplicationProvider.getApplicationContext()
        val now = Instant.now()
        val start = now.minusSeconds(120)
        try {
            HealthConnectStub().install(ctx).insert(
                StepsRecord.Builder(Metadata.Builder().build(), start, now, 4321).build(),
                HeartRateRecord.Builder(Metadata.Builder().build(), start, now, listOf(HeartRateRecord.HeartRateSample(72, start))).build(),
            )
            println("DBG status " + HealthConnectClient.getSdkStatus(ctx))
            val c = HealthConnectClient.getOrCreate(ctx)
            println("DBG client $c")
            val r = runBlocking { c.readRecords(ReadRecordsRequest(androidx.health.connect.client.records.StepsRecord::class, TimeRangeFilter.between(now.minusSeconds(3600), now.plusSeconds(1)))) }
            println("DBG records " + r.records)
        } catch (e: Throwable) { e.printStackTrace(System.out) }
    }
}

/*
 * Checks the health screen against a HealthService that reads through a HealthConnectStub
 * installed into the context. One test inserts a steps record and a heart-rate record covering the
 * last two minutes. It then waits for both readings on screen and checks the last entry of each
 * weekly series. The other test installs nothing and expects the not-available state.
 */
package com.bravitec.app.ui.health

import android.app.Application
import android.content.Context
import android.health.connect.datatypes.HeartRateRecord
import android.health.connect.datatypes.Metadata
import android.health.connect.datatypes.StepsRecord
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.bravitec.app.service.health.HealthService
import com.bravitec.app.testing.componentActivityRule
import com.bravitec.app.testing.withComponentActivity
import com.bravitec.stubs.HealthConnectStub
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HealthScreenTest {
    val compose = componentActivityRule()
    @get:Rule val rules = withComponentActivity(compose)
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val vm = HealthViewModel(HealthService(ctx))

    @Test
    fun showsTodaysAndTheWeeksReadings() {
        val now = Instant.now()
        val start = now.minusSeconds(120)
        // The records hold 4321 steps and one heart-rate sample of 72, taken at the start of the
        // 120-second interval.
        HealthConnectStub().install(ctx).insert(
            StepsRecord.Builder(Metadata.Builder().build(), start, now, 4321).build(),
            HeartRateRecord.Builder(Metadata.Builder().build(), start, now, listOf(HeartRateRecord.HeartRateSample(72, start))).build(),
        )
        compose.setContent { HealthScreen(rememberNavController(), vm) }
        // Steps and heart rate are read one after the other.
        compose.waitUntil(5000) { listOf("4321 steps", "72 bpm").all { compose.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() } }
        // The test expects today's reading to be the last entry of the weekly series.
        assertEquals(4321, vm.health.weeklySteps.value.last())
        // The heart-rate series holds doubles, so the 72 sample is compared as 72.0 with no
        // tolerance.
        assertEquals(72.0, vm.health.weeklyHeartRate.value.last(), 0.0)
    }

    @Test
    fun showsTheNotAvailableState() {
        compose.setContent { HealthScreen(rememberNavController(), vm) }
        // With no stub installed, the screen settles on its empty text and the service reports
        // itself unavailable.
        compose.waitForIdle()
        compose.onNodeWithText("No data").assertExists()
        assertFalse(vm.health.isAvailable.value)
    }
}

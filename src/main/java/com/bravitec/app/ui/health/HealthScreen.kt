/*
 * Shows today's health readings and weekly step and heart-rate charts from the state flows on
 * vm.health, which the screen collects. When the screen first composes it asks the view model to
 * refresh. Once the source reports it is available, it launches the Health Connect permission
 * request, and the result of that request triggers another refresh. While the source is
 * unavailable, a placeholder replaces all cards and charts. Otherwise six reading cards are laid
 * out two per row, and both charts share one set of weekday labels for the seven days ending
 * today.
 */
package com.bravitec.app.ui.health

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.health.connect.client.PermissionController
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.bravitec.app.R
import com.bravitec.app.ui.components.OBBarChart
import com.bravitec.app.ui.components.OBLineChart
import com.bravitec.app.ui.theme.OBColors
import java.time.DayOfWeek
import java.time.LocalDate
import kotlin.math.roundToInt

@Composable
fun HealthScreen(navController: NavController, vm: HealthViewModel = hiltViewModel()) {
    val health = vm.health
    val available by health.isAvailable.collectAsState()
    val steps by health.todaySteps.collectAsState()
    val calories by health.todayCalories.collectAsState()
    val heartRate by health.latestHeartRate.collectAsState()
    val sleep by health.lastNightSleep.collectAsState()
    val distance by health.todayDistanceKm.collectAsState()
    val exercise by health.todayExerciseMinutes.collectAsState()
    val weeklySteps by health.weeklySteps.collectAsState()
    val weeklyHeartRate by health.weeklyHeartRate.collectAsState()

    // Reads need the user's grant; once Health Connect is there, ask for it and read again.
    val permissionLauncher = rememberLauncherForActivityResult(PermissionController.createRequestPermissionResultContract()) { vm.refresh() }
    // Keyed on Unit, so it runs once when the screen enters composition and not on each
    // recomposition.
    LaunchedEffect(Unit) { vm.refresh() }
    // Keyed on available, so it runs again each time that value changes, and it asks for
    // permissions only once the value is true.
    LaunchedEffect(available) { if (available) permissionLauncher.launch(health.permissions) }

    // stringResource can only be called during composition, so day names are resolved here into a
    // map keyed by DayOfWeek.
    val weekdays = mapOf(
        DayOfWeek.MONDAY to R.string.health_weekday_mon, DayOfWeek.TUESDAY to R.string.health_weekday_tue,
        DayOfWeek.WEDNESDAY to R.string.health_weekday_wed, DayOfWeek.THURSDAY to R.string.health_weekday_thu,
        DayOfWeek.FRIDAY to R.string.health_weekday_fri, DayOfWeek.SATURDAY to R.string.health_weekday_sat,
        DayOfWeek.SUNDAY to R.string.health_weekday_sun,
    ).mapValues { stringResource(it.value) }
    // Index 6 is today, as in HealthService's weekly lists.
    val labels = (6 downTo 0).map { weekdays.getValue(LocalDate.now().minusDays(it.toLong()).dayOfWeek) }

    // The whole screen scrolls as a single column, cards and charts included.
    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).verticalScroll(rememberScrollState()).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("‹", fontSize = 28.sp, modifier = Modifier.clickable { navController.popBackStack() }.padding(end = 12.dp))
            Text(stringResource(R.string.health_title), fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.weight(1f))
            // A manual refresh that re-reads all values without asking for permissions again.
            Text("⟳", fontSize = 22.sp, modifier = Modifier.clickable { vm.refresh() }.padding(8.dp))
        }
        if (!available) {
            Column(modifier = Modifier.fillMaxWidth().padding(top = 80.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("🩺", fontSize = 48.sp)
                Text(stringResource(R.string.no_data), color = OBColors.TextSecondary)
            }
        } else {
            // Pairs of emoji to (title, value). Heart rate is rounded to whole bpm and distance
            // keeps one decimal, so 3.46 km shows as "3.5 km".
            val cards = listOf(
                "👣" to (stringResource(R.string.health_steps) to stringResource(R.string.health_steps_value, steps)),
                "❤️" to (stringResource(R.string.health_heart_rate) to "${heartRate.roundToInt()} bpm"),
                "😴" to (stringResource(R.string.health_sleep) to stringResource(R.string.health_sleep_hours, sleep)),
                "🔥" to (stringResource(R.string.health_calories) to "$calories kcal"),
                "📍" to (stringResource(R.string.health_distance) to "%.1f km".format(distance)),
                "🏃" to (stringResource(R.string.health_exercise) to stringResource(R.string.health_exercise_minutes, exercise)),
            )
            // chunked(2) turns the six cards into three rows of two. Each card has weight(1f), so
            // the cards in a row share its width equally.
            cards.chunked(2).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.padding(top = 12.dp)) {
                    row.forEach { (emoji, card) ->
                        Column(modifier = Modifier.weight(1f).clip(RoundedCornerShape(16.dp)).background(OBColors.Gold.copy(alpha = 0.1f)).padding(14.dp)) {
                            Text("$emoji ${card.first}", color = OBColors.TextSecondary, fontSize = 13.sp)
                            Text(card.second, fontWeight = FontWeight.Bold, fontSize = 18.sp)
                        }
                    }
                }
            }
            Spacer(Modifier.height(20.dp))
            Text(stringResource(R.string.health_steps_trend), fontWeight = FontWeight.Bold)
            // Values pair with labels by index, so the weekly lists are read oldest first with
            // today last, matching labels.
            OBBarChart(weeklySteps.map { it.toFloat() }, labels, OBColors.Green)
            Spacer(Modifier.height(20.dp))
            Text(stringResource(R.string.health_heart_rate_trend), fontWeight = FontWeight.Bold)
            OBLineChart(weeklyHeartRate.map { it.toFloat() }, labels, OBColors.Red)
        }
    }
}

/*
 * Reads step, heart rate, sleep, calorie, distance and exercise records from Health Connect and
 * publishes today's totals and seven-day daily series as StateFlows. The lazily created client is
 * resolved when fetchAll first touches it, which is also when isAvailable can turn true. fetchAll
 * then runs the six private readers one after another on the IO dispatcher, and each reader writes
 * only its own flows. getAiContextSummary reads the current flow values into text, so it reports
 * zeros until a fetch has filled them.
 */
package com.bravitec.app.service.health

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

/**
 * As a singleton, every collector shares one set of flows, and each fetchAll overwrites the values
 * in place.
 */
@Singleton
class HealthService @Inject constructor(
    @ApplicationContext private val context: Context
) {
    // 今日数据
    private val _todaySteps = MutableStateFlow(0)
    val todaySteps: StateFlow<Int> = _todaySteps

    private val _todayCalories = MutableStateFlow(0)
    val todayCalories: StateFlow<Int> = _todayCalories

    private val _latestHeartRate = MutableStateFlow(0.0)
    val latestHeartRate: StateFlow<Double> = _latestHeartRate

    private val _lastNightSleep = MutableStateFlow(0.0) // hours
    val lastNightSleep: StateFlow<Double> = _lastNightSleep

    private val _todayDistanceKm = MutableStateFlow(0.0)
    val todayDistanceKm: StateFlow<Double> = _todayDistanceKm

    private val _todayExerciseMinutes = MutableStateFlow(0)
    val todayExerciseMinutes: StateFlow<Int> = _todayExerciseMinutes

    // 7天历史数据
    private val _weeklySteps = MutableStateFlow<List<Int>>(emptyList()) // 最近7天每天步数
    val weeklySteps: StateFlow<List<Int>> = _weeklySteps

    private val _weeklyHeartRate = MutableStateFlow<List<Double>>(emptyList()) // 最近7天每天平均心率
    val weeklyHeartRate: StateFlow<List<Double>> = _weeklyHeartRate

    private val _isAvailable = MutableStateFlow(false)
    val isAvailable: StateFlow<Boolean> = _isAvailable

    /**
     * Holds one read permission for each record type queried below; nothing in this class requests
     * or checks these permissions.
     */
    val permissions = setOf(
        HealthPermission.getReadPermission(StepsRecord::class),
        HealthPermission.getReadPermission(HeartRateRecord::class),
        HealthPermission.getReadPermission(SleepSessionRecord::class),
        HealthPermission.getReadPermission(TotalCaloriesBurnedRecord::class),
        HealthPermission.getReadPermission(DistanceRecord::class),
        HealthPermission.getReadPermission(ExerciseSessionRecord::class)
    )

    /**
     * The lazy block runs once, so the SDK status is not rechecked later. If the SDK is
     * unavailable or the status check throws, client stays null and isAvailable stays false.
     */
    private val client: HealthConnectClient? by lazy {
        try {
            if (HealthConnectClient.getSdkStatus(context) == HealthConnectClient.SDK_AVAILABLE) {
                _isAvailable.value = true
                HealthConnectClient.getOrCreate(context)
            } else null
        } catch (e: Exception) { null }
    }

    suspend fun fetchAll() = withContext(Dispatchers.IO) {
        // With no client the function returns without touching any flow, so earlier values remain.
        val hc = client ?: return@withContext
        val tz = ZoneId.systemDefault()
        val now = Instant.now()
        // todayStart is local midnight in the system zone, but weekAgo is a rolling 168 hours
        // before now, so the oldest day in the weekly lists may cover only part of that day.
        val todayStart = LocalDate.now(tz).atStartOfDay(tz).toInstant()
        val weekAgo = now.minusSeconds(7 * 24 * 3600L)

        // Each reader has its own try, so a failing record type keeps its previous values while
        // the remaining readers still run.
        try { fetchSteps(hc, todayStart, now, weekAgo) } catch (e: Exception) {}
        try { fetchHeartRate(hc, todayStart, now, weekAgo) } catch (e: Exception) {}
        try { fetchSleep(hc, todayStart) } catch (e: Exception) {}
        try { fetchCalories(hc, todayStart, now) } catch (e: Exception) {}
        try { fetchDistance(hc, todayStart, now) } catch (e: Exception) {}
        try { fetchExercise(hc, todayStart, now) } catch (e: Exception) {}
    }

    fun getAiContextSummary(): String {
        return buildString {
            appendLine("今日步数: ${_todaySteps.value}")
            appendLine("今日卡路里: ${_todayCalories.value} kcal")
            appendLine("最新心率: ${_latestHeartRate.value} bpm")
            // String.format uses the default locale here, so the decimal separator can vary by
            // device setting.
            appendLine("昨晚睡眠: ${"%.1f".format(_lastNightSleep.value)} 小时")
            appendLine("今日距离: ${"%.1f".format(_todayDistanceKm.value)} km")
            appendLine("今日运动: ${_todayExerciseMinutes.value} 分钟")
        }
    }

    private suspend fun fetchSteps(client: HealthConnectClient, todayStart: Instant, now: Instant, weekAgo: Instant) {
        // 今日步数
        val todayResponse = client.readRecords(
            ReadRecordsRequest(StepsRecord::class, TimeRangeFilter.between(todayStart, now))
        )
        // This sums the counts from the records returned by a single request, without following a
        // page token.
        _todaySteps.value = todayResponse.records.sumOf { it.count.toInt() }

        // 7天历史, read page by page until no page token is left
        val weekRecords = mutableListOf<StepsRecord>()
        var pageToken: String? = null
        do {
            val weekResponse = client.readRecords(
                ReadRecordsRequest(StepsRecord::class, TimeRangeFilter.between(weekAgo, now), pageToken = pageToken)
            )
            weekRecords += weekResponse.records
            pageToken = weekResponse.pageToken
        } while (pageToken != null)
        val dailyMap = mutableMapOf<LocalDate, Int>()
        weekRecords.forEach { record ->
            val date = record.startTime.atZone(ZoneId.systemDefault()).toLocalDate()
            dailyMap[date] = (dailyMap[date] ?: 0) + record.count.toInt()
        }
        // When i is 0 the date is six days back, and when i is 6 it is today. Days with no
        // bucketed records become 0.
        _weeklySteps.value = (0..6).map { i ->
            val date = LocalDate.now().minusDays((6 - i).toLong())
            dailyMap[date] ?: 0
        }
    }

    private suspend fun fetchHeartRate(client: HealthConnectClient, todayStart: Instant, now: Instant, weekAgo: Instant) {
        // 今日最新心率
        val todayResponse = client.readRecords(
            ReadRecordsRequest(HeartRateRecord::class, TimeRangeFilter.between(todayStart, now))
        )
        // Samples from all of today's records are pooled, and the one with the newest timestamp
        // wins. With no samples the value falls back to 0.0.
        val latestSample = todayResponse.records.flatMap { it.samples }.maxByOrNull { it.time }
        _latestHeartRate.value = latestSample?.beatsPerMinute?.toDouble() ?: 0.0

        // 7天历史平均心率
        val weekResponse = client.readRecords(
            ReadRecordsRequest(HeartRateRecord::class, TimeRangeFilter.between(weekAgo, now))
        )
        // Each day's value is a plain mean of its sample values, so every reading counts equally
        // no matter how long an interval it stands for.
        val dailyMap = mutableMapOf<LocalDate, MutableList<Long>>()
        weekResponse.records.forEach { record ->
            record.samples.forEach { sample ->
                val date = sample.time.atZone(ZoneId.systemDefault()).toLocalDate()
                dailyMap.getOrPut(date) { mutableListOf() }.add(sample.beatsPerMinute)
            }
        }
        _weeklyHeartRate.value = (0..6).map { i ->
            val date = LocalDate.now().minusDays((6 - i).toLong())
            dailyMap[date]?.average() ?: 0.0
        }
    }

    private suspend fun fetchSleep(client: HealthConnectClient, todayStart: Instant) {
        // The query window runs from six hours before local midnight to six hours after it, which
        // is 18:00 to 06:00 on most days.
        val yesterdayEvening = todayStart.minusSeconds(6 * 3600L)
        val response = client.readRecords(
            ReadRecordsRequest(SleepSessionRecord::class, TimeRangeFilter.between(yesterdayEvening, todayStart.plusSeconds(6 * 3600L)))
        )
        // For example, 27,000,000 ms gives 7.5 hours.
        var totalMillis = 0L
        // Each returned session adds its full start-to-end duration, including any part that lies
        // outside the query window.
        response.records.forEach { record ->
            totalMillis += Duration.between(record.startTime, record.endTime).toMillis()
        }
        _lastNightSleep.value = totalMillis / (1000.0 * 3600.0)
    }

    private suspend fun fetchCalories(client: HealthConnectClient, todayStart: Instant, now: Instant) {
        val response = client.readRecords(
            ReadRecordsRequest(TotalCaloriesBurnedRecord::class, TimeRangeFilter.between(todayStart, now))
        )
        // Kilocalories are summed as doubles and only then truncated, so 250.7 plus 100.6 gives
        // 351.
        _todayCalories.value = response.records.sumOf { it.energy.inKilocalories }.toInt()
    }

    private suspend fun fetchDistance(client: HealthConnectClient, todayStart: Instant, now: Instant) {
        val response = client.readRecords(
            ReadRecordsRequest(DistanceRecord::class, TimeRangeFilter.between(todayStart, now))
        )
        _todayDistanceKm.value = response.records.sumOf { it.distance.inKilometers }
    }

    private suspend fun fetchExercise(client: HealthConnectClient, todayStart: Instant, now: Instant) {
        val response = client.readRecords(
            ReadRecordsRequest(ExerciseSessionRecord::class, TimeRangeFilter.between(todayStart, now))
        )
        // Each session is truncated to whole minutes before summing, so two sessions of 90 seconds
        // each add up to 2 minutes.
        val totalMinutes = response.records.sumOf {
            Duration.between(it.startTime, it.endTime).toMinutes().toInt()
        }
        _todayExerciseMinutes.value = totalMinutes
    }
}

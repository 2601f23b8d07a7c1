/*
 * Stores one report per Room row: a nullable health snapshot (a missing metric stays null rather
 * than zero), conversation counts, expense totals and schedule lists held as JSON array text that
 * defaults to an empty array.
 */
package com.bravitec.app.model.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Leaving out the id gives each instance a fresh random UUID key, date defaults to creation time
 * in epoch milliseconds, and isSynced starts false with no remoteId.
 */
@Entity(tableName = "mibao_reports")
data class MiBaoReportEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val date: Long = System.currentTimeMillis(),

    // 健康数据快照
    val healthSteps: Int? = null,
    val healthHeartRate: Double? = null,
    val healthSleepHours: Double? = null,
    val healthCalories: Int? = null,
    val healthSpO2: Double? = null,
    val healthStandHours: Int? = null,
    val healthExerciseMinutes: Int? = null,
    val healthWalkingHRRecovery: Double? = null,
    val healthDistanceKm: Double? = null,
    val healthBodyMassKg: Double? = null,

    // 对话统计
    val conversationSummary: String? = null,
    val conversationCount: Int = 0,

    // 账单统计
    val todayExpenseTotal: Double = 0.0,
    val expensesJson: String = "[]",

    // 日程统计
    val todayEventsJson: String = "[]",
    val completedTodosJson: String = "[]",
    val urgentTodosJson: String = "[]",

    // 元数据
    val isSynced: Boolean = false,
    val remoteId: String? = null
)

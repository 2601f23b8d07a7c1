package com.bravitec.app.model.enums

import kotlinx.serialization.Serializable

/**
 * Serialized by enum name, so renaming an entry breaks previously stored values.
 */
@Serializable
enum class UnlockType {
    FREE,           // Always unlocked
    USAGE_DAYS,     // Based on app usage days
    HEALTH_DATA,    // Based on health data
    FINANCE_DATA,   // Based on financial data
    ACHIEVEMENT,    // Based on achievements
    MYSTERY
}

package com.bravitec.app.ui.home

/**
 * Color is a raw Long, not a Compose Color like FinTab's.
 */
data class FeatureItem(
    val emoji: String,
    val label: String,
    val subtitle: String,
    val color: Long,
    val route: String
)

package com.bravitec.app.ui.home

/**
 * File-private; color is a raw Long, not a Compose Color like FinTab's.
 */
private data class FeatureItem(
    val emoji: String,
    val label: String,
    val subtitle: String,
    val color: Long,
    val route: String
)

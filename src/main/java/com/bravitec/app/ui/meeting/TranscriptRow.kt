/*
 * Holds one transcript line with an optional translation; the timestamp defaults to the time of
 * creation and the language to "zh".
 */
package com.bravitec.app.ui.meeting

data class TranscriptRow(
    val text: String,
    val translation: String? = null,
    val timestamp: Long = System.currentTimeMillis(),
    val language: String = "zh"
)

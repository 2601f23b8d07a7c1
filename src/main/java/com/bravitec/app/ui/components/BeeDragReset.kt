/*
 * Zeroes the two drag offsets only; the rotation states that BeeDragHandler accumulates keep their
 * values.
 */
package com.bravitec.app.ui.components

import androidx.compose.runtime.MutableFloatState

private class BeeDragReset(
    private val dragOffsetX: MutableFloatState,
    private val dragOffsetY: MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        dragOffsetX.floatValue = 0f
        dragOffsetY.floatValue = 0f
    }
}

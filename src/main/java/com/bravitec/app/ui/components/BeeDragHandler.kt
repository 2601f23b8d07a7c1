/*
 * Accumulates each drag step into states the caller owns: the step moves the bee's offset and,
 * scaled down, its rotation, so the values build up over a gesture.
 */
package com.bravitec.app.ui.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

private class BeeDragHandler(
    private val dragOffsetX: MutableFloatState,
    private val dragOffsetY: MutableFloatState,
    private val dragRotY: MutableFloatState,
    private val dragRotX: MutableFloatState,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        change.consume()
        dragOffsetX.floatValue += dragAmount.x
        dragOffsetY.floatValue += dragAmount.y
        dragRotY.floatValue += dragAmount.x * 0.5f
        // Y is subtracted, so a 10 px drag downward lowers dragRotX by 3.
        dragRotX.floatValue -= dragAmount.y * 0.3f
    }
}

/*
 * Marks each drag change consumed and adds only its horizontal part to the bubble offset, so
 * vertical movement is ignored.
 */
package com.bravitec.app.ui.components

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

private class BubbleDragHandler(
    private val bubbleOffsetX: MutableFloatState,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        change.consume()
        bubbleOffsetX.floatValue += dragAmount.x
    }
}

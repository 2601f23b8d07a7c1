/*
 * Flips a shared cancel flag when a pointer drag rises far enough above the recorded touch start.
 */
package com.bravitec.app.ui.chat

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

internal class InputBarDragHandler(
    private val touchStartY: MutableFloatState,
    private val isCancelling: MutableState<Boolean>,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(
        change: PointerInputChange,
        dragAmount: Offset,
    ) {
        change.consume()
        // Uses the stored start, not dragAmount; start 500, now 410 gives dy -90, so cancelling.
        val dy = change.position.y - touchStartY.floatValue
        // Dragging more than 80px upwards from the touch start cancels the action
        isCancelling.value = dy < -80f
    }
}

package com.bravitec.app.ui.components

import androidx.compose.runtime.MutableFloatState
import kotlin.math.abs

private class BubbleDismissHandler(
    private val onBubbleDismiss: (() -> Unit)?,
    private val bubbleOffsetX: MutableFloatState,
) : () -> Unit {
    override fun invoke() {
        // Past the threshold the bubble flies off in the drag direction; otherwise it snaps back
        if (abs(bubbleOffsetX.floatValue) > 100f) {
            // For example, releasing at -120 jumps to -400; exactly 100 still snaps back.
            bubbleOffsetX.floatValue = if (bubbleOffsetX.floatValue > 0f) 400f else -400f
            onBubbleDismiss?.invoke()
        } else {
            bubbleOffsetX.floatValue = 0f
        }
    }
}

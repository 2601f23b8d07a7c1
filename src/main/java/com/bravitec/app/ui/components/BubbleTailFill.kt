/*
 * Fills a triangle in translucent white whose base is the right edge of the draw area and whose
 * tip is the middle of the left edge.
 */
package com.bravitec.app.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill

private object BubbleTailFill : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        val tailPath = Path().apply {
            moveTo(drawScope.size.width, 0f)
            lineTo(0f, drawScope.size.height / 2f)
            lineTo(drawScope.size.width, drawScope.size.height)
            close()
        }
        drawScope.drawPath(path = tailPath, color = Color.White.copy(alpha = 0.75f), style = Fill)
    }
}

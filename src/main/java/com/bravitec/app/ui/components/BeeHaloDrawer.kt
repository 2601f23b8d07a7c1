/*
 * Paints a halo as one circle whose radial gradient fades a faint tint to full transparency
 * outward from the draw area's centre.
 */
package com.bravitec.app.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

private object BeeHaloDrawer : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        // drawCircle defaults to the area's centre and half its shorter side, so the gradient's
        // half-width radius fits the circle exactly only when the width is the shorter side.
        drawScope.drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(
                    Color(0xFFFFB800).copy(alpha = 0.12f),
                    Color(0xFFFFB800).copy(alpha = 0f),
                ),
                center = Offset(
                    drawScope.size.width / 2f,
                    drawScope.size.height / 2f,
                ),
                radius = drawScope.size.width * 0.5f,
            ),
        )
    }
}

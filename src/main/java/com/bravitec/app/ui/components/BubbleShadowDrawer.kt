/*
 * Draws a blurred drop shadow straight onto the underlying canvas, since the blur needs a mask
 * filter set on the platform paint.
 */
package com.bravitec.app.ui.components

import android.graphics.BlurMaskFilter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

private object BubbleShadowDrawer : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        val cornerRadius = with(drawScope) { 14.dp.toPx() }
        val canvas = drawScope.drawContext.canvas
        val shadowPaint = Paint().apply { color = Color(0x06000000) }
        // The mask filter set on this platform paint also applies to shadowPaint, because
        // shadowPaint wraps it.
        val frameworkPaint = shadowPaint.asFrameworkPaint()
        frameworkPaint.maskFilter = BlurMaskFilter(with(drawScope) { 12.dp.toPx() }, BlurMaskFilter.Blur.NORMAL)
        // Blurred rounded rect shifted down slightly to act as a drop shadow
        canvas.drawRoundRect(
            left = 0f,
            top = with(drawScope) { 2.dp.toPx() },
            right = drawScope.size.width,
            bottom = drawScope.size.height + with(drawScope) { 2.dp.toPx() },
            radiusX = cornerRadius,
            radiusY = cornerRadius,
            paint = shadowPaint,
        )
    }
}

/*
 * Draws two animated Compose charts, a bar chart and a line chart, that scale a list of floats
 * against its largest value and grow up from the bottom edge while an Animatable runs from 0 to 1.
 * Both charts emit nothing for an empty list, draw on a 100dp-high Canvas and put the labels in an
 * evenly spaced row beneath it. Labels are spread across the width on their own and are not placed
 * at the bars or points with the same index.
 */
package com.bravitec.app.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bravitec.app.ui.theme.OBColors

@Composable
fun OBBarChart(
    data: List<Float>,
    labels: List<String>,
    color: Color = OBColors.Blue,
    modifier: Modifier = Modifier
) {
    // Returning before remember means an empty list shows nothing at all, labels included.
    if (data.isEmpty()) return
    val animProgress = remember { Animatable(0f) }
    LaunchedEffect(data) { animProgress.animateTo(1f, tween(600)) }
    // Coercing to at least 1 avoids dividing by zero and keeps small values from filling the
    // chart, so data [0.5] draws a bar half of the usable height.
    val max = (data.maxOrNull() ?: 1f).coerceAtLeast(1f)

    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Canvas(modifier = Modifier.fillMaxWidth().height(100.dp)) {
            val barCount = data.size
            // Thirty percent of the width becomes barCount + 1 equal gaps. With width 300 and 4
            // bars, gaps total 90, each bar is 52.5 wide and each gap is 18, so the second bar
            // starts at 88.5.
            val totalBarSpace = size.width * 0.3f
            val barWidth = (size.width - totalBarSpace) / barCount
            val spacing = totalBarSpace / (barCount + 1)

            data.forEachIndexed { i, value ->
                val percentage = (value / max).coerceIn(0f, 1f) * animProgress.value
                // The 0.9 factor keeps the tallest bar 10% below the top edge.
                val height = size.height * percentage * 0.9f
                val x = spacing + i * (barWidth + spacing)
                val y = size.height - height
                // A corner radius of half the bar width gives the bar a fully rounded end.
                drawRoundRect(
                    brush = Brush.verticalGradient(
                        listOf(color, color.copy(alpha = 0.5f)),
                        startY = y, endY = size.height
                    ),
                    topLeft = Offset(x, y),
                    size = Size(barWidth, height),
                    cornerRadius = CornerRadius(barWidth / 2f, barWidth / 2f)
                )
            }
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
            labels.forEach { label ->
                Text(
                    text = label,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 10.sp
                )
            }
        }
    }
}

@Composable
fun OBLineChart(
    data: List<Float>,
    labels: List<String>,
    color: Color = OBColors.Blue,
    modifier: Modifier = Modifier
) {
    if (data.isEmpty()) return
    val animProgress = remember { Animatable(0f) }
    LaunchedEffect(data) { animProgress.animateTo(1f, tween(800)) }
    // With data [2, 4, 3], min is 2, max is 4 and range is 2, so 3 normalizes to 0.5. Constant
    // data such as [5, 5] gets range 1 and lies flat along the lowest position.
    val max = (data.maxOrNull() ?: 1f).coerceAtLeast(1f)
    val min = (data.minOrNull() ?: 0f)
    val range = (max - min).coerceAtLeast(1f)

    Column(modifier = modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Canvas(modifier = Modifier.fillMaxWidth().height(100.dp)) {
            val points = data.mapIndexed { i, value ->
                val x = if (data.size == 1) size.width / 2 else i * size.width / (data.size - 1)
                val normalizedY = (value - min) / range
                // Normalized 0 maps to 90% of the height and 1 maps to 10%, because canvas y grows
                // downward.
                val y = size.height * 0.9f - (size.height * normalizedY * 0.8f)
                Offset(x, y)
            }
            val fillPath = Path()
            // The fill shape starts and ends on the bottom edge under the first and last points,
            // which closes the area beneath the curve for the gradient.
            fillPath.moveTo(points.first().x, size.height)
            points.forEach { p ->
                fillPath.lineTo(p.x, size.height - (size.height - p.y) * animProgress.value)
            }
            fillPath.lineTo(points.last().x, size.height)
            fillPath.close()
            drawPath(fillPath, brush = Brush.verticalGradient(
                listOf(color.copy(alpha = 0.3f), Color.Transparent)
            ))

            // For n points this draws n - 1 segments, so a single point gets no line.
            for (i in 0 until points.size - 1) {
                val p1 = points[i]
                val p2 = points[i + 1]
                val y1 = p1.y.let { size.height - (size.height - it) * animProgress.value }
                val y2 = p2.y.let { size.height - (size.height - it) * animProgress.value }
                drawLine(
                    color = color,
                    start = Offset(p1.x, y1),
                    end = Offset(p2.x, y2),
                    strokeWidth = 3.dp.toPx(),
                    cap = StrokeCap.Round
                )
            }
            points.forEach { p ->
                val y = size.height - (size.height - p.y) * animProgress.value
                // A 5dp white circle under a 3.5dp coloured one leaves a white ring. The dots are
                // drawn after the lines so they sit on top.
                drawCircle(color = Color.White, radius = 5.dp.toPx(), center = Offset(p.x, y))
                drawCircle(color = color, radius = 3.5f.dp.toPx(), center = Offset(p.x, y))
            }
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
            labels.forEach { label ->
                Text(
                    text = label,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 10.sp
                )
            }
        }
    }
}

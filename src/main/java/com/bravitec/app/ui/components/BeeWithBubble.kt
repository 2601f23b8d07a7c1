/*
 * Draws an interactive bee (a 3D model through BeeModelView when modelFileName is given, otherwise
 * an emoji) beside a swipe-to-dismiss speech bubble, in a 160dp-high row. One infinite transition
 * drives breathing, wobble and continuous spin, and beeAction sets their speed, range and which of
 * them apply. Taps, drags and bubble swipes write plain state, and animateFloatAsState springs
 * toward those targets. A tap buzzes through vibrate, briefly shrinks the bee and adds a full turn
 * to the model. Dragging the bee moves and tilts it, and dragging the bubble fades it and can
 * dismiss it.
 */
package com.bravitec.app.ui.components

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun BeeWithBubble(
    bubbleText: String,
    modelFileName: String? = null,
    skinEmoji: String = "🐝",
    beeAction: String = "idle",
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    onBubbleClick: (() -> Unit)? = null,
    onBubbleDismiss: (() -> Unit)? = null
) {
    val context = LocalContext.current
    // Used only to clear the tap shrink 100ms after a click, so the pending reset is cancelled if
    // the bee leaves composition.
    val scope = rememberCoroutineScope()
    // Breathing, wobble and happySpin all run on this transition, whatever the action, and each is
    // applied only for the actions that use it.
    val inf = rememberInfiniteTransition(label = "bee")

    // Breath half-period in ms: 1500 for worried, alert and recording, 1000 for celebrating, and
    // 3000 for idle, happy and any unknown action.
    val breathDuration = when (beeAction) {
        "worried" -> 1500; "alert" -> 1500; "celebrating" -> 1000; "recording" -> 1500; else -> 3000
    }
    // With breathMax, this sets the scale swing, e.g. 0.92 to 1.10 when celebrating, but only ±2%
    // for idle.
    val breathMin = when (beeAction) { "happy" -> 0.96f; "celebrating" -> 0.92f; else -> 0.98f }
    val breathMax = when (beeAction) { "happy" -> 1.06f; "celebrating" -> 1.10f; else -> 1.02f }

    // In Reverse mode a full in-and-out breath takes twice breathDuration, e.g. 6 seconds for
    // idle.
    val breathScale by inf.animateFloat(
        breathMin, breathMax,
        infiniteRepeatable(tween(breathDuration, easing = EaseInOutSine), RepeatMode.Reverse), label = "breath")
    val wobble by inf.animateFloat(-3f, 3f,
        infiniteRepeatable(tween(800, easing = EaseInOutSine), RepeatMode.Reverse), label = "wobble")
    // The wobble always runs but tilts the whole bee box by up to ±3° only while worried or
    // recording.
    val wobbleAngle = if (beeAction == "worried" || beeAction == "recording") wobble else 0f

    // One turn every 3 seconds when celebrating, otherwise every 8; the jump from 360 back to 0 is
    // the same visual angle.
    val happySpin by inf.animateFloat(
        0f, 360f,
        infiniteRepeatable(tween(if (beeAction == "celebrating") 3000 else 8000, easing = LinearEasing)), label = "happySpin")
    // Feeds only the model's rotY, so the emoji skin never spins.
    val happyRotation = if (beeAction == "happy" || beeAction == "celebrating") happySpin else 0f

    // Tap spin: +360° per tap
    var spinAngle by remember { mutableFloatStateOf(0f) }
    // Each tap raises the target by 360, so the model settles at a whole turn and looks unchanged
    // after spinning.
    val spinAnim by animateFloatAsState(spinAngle, tween(600, easing = FastOutSlowInEasing), label = "spin")

    // Tap bounce
    var isTouched by remember { mutableStateOf(false) }
    // The underdamped spring overshoots below 0.88 and bounces back, which makes the 100ms press
    // visible.
    val bounceScale by animateFloatAsState(if (isTouched) 0.88f else 1f,
        spring(dampingRatio = 0.4f, stiffness = 600f), label = "bounce")

    // Drag
    var dragOffsetX by remember { mutableFloatStateOf(0f) }
    // Drag offsets snap to zero on release, and animDragX/Y carry the bee back with a spring.
    var dragOffsetY by remember { mutableFloatStateOf(0f) }
    // Tilt accumulates 0.18° per pixel of drag and is not reset on release, e.g. a 100px rightward
    // drag adds 18° to rotY.
    var dragRotY by remember { mutableFloatStateOf(0f) }
    var dragRotX by remember { mutableFloatStateOf(0f) }
    // The same spring follows the finger while dragging and returns the bee afterwards.
    val animDragX by animateFloatAsState(dragOffsetX, spring(dampingRatio = 0.5f, stiffness = 300f), label = "dragX")
    val animDragY by animateFloatAsState(dragOffsetY, spring(dampingRatio = 0.5f, stiffness = 300f), label = "dragY")

    // The bee box is 140dp square inside this 160dp row, and the bubble follows directly after it.
    Row(modifier = modifier.fillMaxWidth().height(160.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        // ── Bee area ──
        Box(modifier = Modifier.size(140.dp)
            .offset { IntOffset(animDragX.roundToInt(), animDragY.roundToInt()) }
            .graphicsLayer { scaleX = breathScale * bounceScale; scaleY = breathScale * bounceScale; rotationZ = wobbleAngle }
            .pointerInput(Unit) {
                // Keyed on Unit, so the detector starts once and writes state through the captured
                // delegates rather than restarting.
                detectDragGestures(
                    onDragEnd = { dragOffsetX = 0f; dragOffsetY = 0f },
                    onDrag = { change, dragAmount ->
                        change.consume()
                        dragOffsetX += dragAmount.x; dragOffsetY += dragAmount.y
                        dragRotY += dragAmount.x * 0.18f; dragRotX -= dragAmount.y * 0.18f
                    }
                )
            }
            .drawBehind {
                // Halo: the gradient fades out at half the box width, while the circle reaches 8dp
                // further, so the outer ring draws nothing.
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(Color(0x33F5D97B), Color.Transparent),
                        center = Offset(size.width / 2f, size.height / 2f), radius = size.width / 2f),
                    radius = size.width / 2f + 8.dp.toPx()
                )
            },
            contentAlignment = Alignment.Center) {
            // Model rotation combines tap spin, drag rotation and happy spin
            if (modelFileName != null) BeeModelView(modelFileName = modelFileName, size = 110.dp, scale = 0.8f, rotY = spinAnim + dragRotY + happyRotation, rotX = dragRotX)
            else Text(skinEmoji, fontSize = 56.sp)

            // This overlay sits above the model or emoji, so it receives taps; indication = null
            // removes the ripple.
            val beeSource = remember { MutableInteractionSource() }
            // A click buzzes, shrinks the bee, queues a 360° turn, schedules the shrink reset
            // after 100ms, then calls the caller's onClick.
            Box(modifier = Modifier.matchParentSize().combinedClickable(interactionSource = beeSource, indication = null,
                onClick = { vibrate(context); isTouched = true; spinAngle += 360f; scope.launch { delay(100); isTouched = false }; onClick?.invoke() },
                onLongClick = { vibrate(context); onLongClick?.invoke() }))
        }

        // ── Bubble (right side) ──
        if (bubbleText.isNotBlank()) {
            // Remembered inside the if, so this offset is dropped whenever bubbleText becomes
            // blank and starts at zero when it returns.
            var bubbleOffsetX by remember { mutableFloatStateOf(0f) }
            val animBubbleX by animateFloatAsState(bubbleOffsetX, spring(dampingRatio = 0.7f, stiffness = 400f), label = "bubbleSwipe")
            // Fades with distance, e.g. 150px gives alpha 0.5, and 300px or more makes the bubble
            // fully transparent.
            val bubbleAlpha = (1f - (abs(animBubbleX) / 300f)).coerceIn(0f, 1f)
            val bubbleSource = remember { MutableInteractionSource() }
            // The gesture below starts once; it reads the latest dismiss callback through this.
            val currentOnBubbleDismiss by rememberUpdatedState(onBubbleDismiss)
            // Capped at 190dp and shifted 6dp left so it overlaps the bee box slightly.
            Row(modifier = Modifier.widthIn(max = 190.dp).offset(x = (-6).dp)
                .offset { IntOffset(animBubbleX.roundToInt(), 0) }.graphicsLayer { alpha = bubbleAlpha }
                .pointerInput(Unit) {
                    // Dismissal tests the raw offset, not the animated one, against 80px; the
                    // offset then resets either way, so the bubble slides back and stays unless
                    // the callback leads to a blank bubbleText.
                    detectDragGestures(
                        onDragEnd = { if (abs(bubbleOffsetX) > 80) currentOnBubbleDismiss?.invoke(); bubbleOffsetX = 0f },
                        onDrag = { change, d -> change.consume(); bubbleOffsetX += d.x }
                    )
                }
                .clickable(interactionSource = bubbleSource, indication = null) { onBubbleClick?.invoke() },
                verticalAlignment = Alignment.CenterVertically) {
                // Two-tone spot: accent dot + light beige comma
                Box(modifier = Modifier.size(width = 8.dp, height = 12.dp).drawBehind {
                    // In the 8×12dp spot, the dot is centred a quarter of the way down with a
                    // radius of 28% of the height, and the oval starts at that same height just
                    // below it.
                    val cx = size.width / 2f
                    drawCircle(Color(0xFFF5D97B), radius = size.height * 0.28f, center = Offset(cx, size.height * 0.25f))
                    drawOval(Color(0xFFFFF8E8), topLeft = Offset(cx - size.width * 0.52f, size.height * 0.25f), size = androidx.compose.ui.geometry.Size(width = size.width * 1.04f, height = size.width * 1.7f))
                })
                // Bubble — semi-transparent
                Box(modifier = Modifier.drawBehind {
                    // r is the corner radius; t and sy set a bottom-left arc that is 2·sy wide but
                    // only 2·t tall, flattening that corner into a tail pointing toward the bee.
                    val r = 14.dp.toPx(); val t = 7.dp.toPx(); val sy = 20.dp.toPx()
                    val path = androidx.compose.ui.graphics.Path().apply {
                        moveTo(r, 0f); lineTo(size.width-r, 0f); arcTo(androidx.compose.ui.geometry.Rect(size.width-r*2, 0f, size.width, r*2), -90f, 90f, false)
                        lineTo(size.width, size.height-r); arcTo(androidx.compose.ui.geometry.Rect(size.width-r*2, size.height-r*2, size.width, size.height), 0f, 90f, false)
                        lineTo(sy, size.height); arcTo(androidx.compose.ui.geometry.Rect(0f, size.height-t*2, sy*2, size.height), 90f, 90f, false)
                        lineTo(0f, r); arcTo(androidx.compose.ui.geometry.Rect(0f, 0f, r*2, r*2), 180f, 90f, false); close()
                    }
                    // drawBehind sits before the clip, so this path is not clipped, and it shows
                    // around the white rounded fill, mostly at the bottom-left where its outline
                    // differs.
                    drawPath(path, color = Color(0xAAFFF8E8))
                }.clip(RoundedCornerShape(14.dp)).background(Color.White.copy(alpha = 0.75f)).padding(horizontal = 12.dp, vertical = 9.dp)) {
                    // Text past two lines is cut off.
                    Text(text = bubbleText, color = Color(0xFF1F1A0A), fontSize = 13.sp, lineHeight = 17.sp, fontWeight = FontWeight.Medium, maxLines = 2)
                }
            }
        }
        // Takes the leftover width so the bee and bubble stay packed at the start.
        Spacer(modifier = Modifier.weight(1f))
    }
}

/**
 * Plays a 25ms one-shot at default amplitude, using VibratorManager's default vibrator from
 * Android 12 and the older vibrator service below it. Any exception is swallowed, e.g. a
 * SecurityException when the VIBRATE permission is missing, so a tap never crashes on haptics.
 */
private fun vibrate(context: Context) {
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager = context.getSystemService(VibratorManager::class.java)
            vibratorManager?.defaultVibrator?.vibrate(VibrationEffect.createOneShot(25, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            (context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(VibrationEffect.createOneShot(25, VibrationEffect.DEFAULT_AMPLITUDE))
        }
    } catch (_: Exception) {}
}

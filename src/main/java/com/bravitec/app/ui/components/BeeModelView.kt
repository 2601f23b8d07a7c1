package com.bravitec.app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp

/**
 * Plain placeholder for the skin's 3D model: a bee glyph turned by the same rotations.
 */
@Composable
fun BeeModelView(modelFileName: String, size: Dp, scale: Float, rotY: Float, rotX: Float) {
    Box(
        modifier = Modifier.size(size).graphicsLayer { scaleX = scale; scaleY = scale; rotationY = rotY; rotationX = rotX },
        contentAlignment = Alignment.Center,
    ) {
        Text("🐝", fontSize = 56.sp)
    }
}

package com.bravitec.app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.bravitec.app.service.skin.SkinManager

/**
 * Plain placeholder for the skin's 3D model: the preview image of the skin whose model it is (a bee
 * glyph if none has one), turned by the same rotations.
 */
@Composable
fun BeeModelView(modelFileName: String, size: Dp, scale: Float, rotY: Float, rotX: Float) {
    val skin = SkinManager.ALL_SKINS.firstOrNull { it.modelName == modelFileName }
    Box(
        modifier = Modifier.size(size).graphicsLayer { scaleX = scale; scaleY = scale; rotationY = rotY; rotationX = rotX },
        contentAlignment = Alignment.Center,
    ) {
        if (skin != null && skin.previewImage.isNotBlank()) {
            val request = ImageRequest.Builder(LocalContext.current)
                .data("file:///android_asset/skins/${skin.previewImage}")
                .build()
            AsyncImage(model = request, contentDescription = skin.name, modifier = Modifier.size(size), contentScale = ContentScale.Fit)
        } else {
            Text("🐝", fontSize = 56.sp)
        }
    }
}

/*
 * Draws a pill-shaped button: a box clipped to 24dp corners, filled with a horizontal gold
 * gradient, showing bold white centred text and running onClick on tap.
 */
package com.bravitec.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bravitec.app.ui.theme.OBColors

@Composable
fun GradientButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Clip comes before background and clickable, so both the gradient and the touch ripple stay
    // inside the rounded corners; padding comes after clickable, so the padded height is part of
    // the tap area.
    Box(
        modifier = modifier.clip(RoundedCornerShape(24.dp))
            .background(Brush.horizontalGradient(listOf(OBColors.GoldLight, OBColors.Gold)))
            .clickable(onClick = onClick).padding(vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = Color.White, fontWeight = FontWeight.Bold)
    }
}

/*
 * Draws one rounded, clickable filter chip that shows a label and a count. The selected flag
 * switches the background tint (the colour at 15% alpha against grey at 8%) and the label's colour
 * and weight. The count always uses the given colour. The pill holds no state: the caller owns the
 * selection and reacts through onClick.
 */
package com.bravitec.app.ui.todo

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bravitec.app.ui.theme.OBColors

/** One filter pill of the todo list: label and count, tinted with its colour while selected. */
@Composable
internal fun FilterPill(label: String, count: String, color: Color, selected: Boolean, onClick: () -> Unit) {
    // Clip comes before background and clickable, so both the tint and the press ripple stay
    // inside the 20dp rounded corners. Padding comes last, so the padded area is part of the tap
    // target.
    Row(
        Modifier.clip(RoundedCornerShape(20.dp))
            .background(if (selected) color.copy(alpha = 0.15f) else Color.Gray.copy(alpha = 0.08f))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            label,
            color = if (selected) color else OBColors.TextSecondary,
            fontSize = 14.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
        )
        Text(count, color = color, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

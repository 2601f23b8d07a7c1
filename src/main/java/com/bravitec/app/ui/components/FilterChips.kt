/*
 * Draws a horizontally scrolling row of pill-shaped filter chips, with an extra "all" chip first
 * and then one chip per item. The caller owns the selection: FilterChips compares each chip with
 * `selected` and reports taps through `onSelect`, passing null for the "all" chip. The private
 * FilterChip draws one chip and uses the accent colour for its fill, border and text when it is
 * selected.
 */
package com.bravitec.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bravitec.app.R
import com.bravitec.app.ui.theme.OBColors

@Composable
fun FilterChips(
    items: List<String>,
    selected: String?,
    onSelect: (String?) -> Unit,
    modifier: Modifier = Modifier,
    accentColor: Color = OBColors.Purple,
) {
    // Padding is chained after horizontalScroll, so the 14dp inset sits inside the scrolled
    // content and moves with the chips.
    Row(
        modifier = modifier
            .then(Modifier.horizontalScroll(rememberScrollState()))
            .padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Null stands for "no filter", so this chip is highlighted only when nothing is selected.
        FilterChip(
            label = "✨" + stringResource(R.string.filter_all),
            isSelected = selected == null,
            accentColor = accentColor,
            onClick = { onSelect(null) },
        )
        // Chips match by string equality, so duplicate items, such as two "Books" entries,
        // highlight together. A `selected` value missing from `items` highlights no chip.
        items.forEach { item ->
            FilterChip(
                label = item,
                isSelected = selected == item,
                accentColor = accentColor,
                onClick = { onSelect(item) },
            )
        }
    }
}

@Composable
private fun FilterChip(
    label: String,
    isSelected: Boolean,
    accentColor: Color,
    onClick: () -> Unit,
) {
    // Unselected chips keep a 1dp border but make it transparent, so a chip does not change size
    // when selected.
    val bg = if (isSelected) accentColor.copy(alpha = 0.12f) else Color.Gray.copy(alpha = 0.08f)
    val borderColor = if (isSelected) accentColor.copy(alpha = 0.4f) else Color.Transparent

    // Clipping before the background makes the fill follow the rounded corners. Placing clickable
    // before padding makes the padding part of the touch area.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(20.dp))
            .background(bg)
            .border(1.dp, borderColor, RoundedCornerShape(20.dp))
            .then(Modifier.clickable(onClick = onClick))
            .padding(horizontal = 14.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            color = if (isSelected) accentColor else OBColors.TextSecondary,
            fontSize = 14.sp,
            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
        )
    }
}

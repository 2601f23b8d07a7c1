/*
 * Defines a fixed emoji catalogue, grouped into named categories, and a Compose picker that shows
 * one category at a time. A horizontally scrolling row of category chips sets a local index. The
 * grid below reads that index to choose which icon list to lay out, six per row. Tapping an icon
 * only calls onSelect. The highlight comes from the caller's selected string, so the caller must
 * store the choice and pass it back for the highlight to move.
 */
package com.bravitec.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bravitec.app.ui.theme.OBColors

/**
 * Pairs a chip label with its emoji list; the list order is the grid order.
 */
data class IconCategory(val name: String, val icons: List<String>)

val EXPENSE_ICON_CATEGORIES = listOf(
    IconCategory("餐饮", listOf("🍚","🍜","🍱","🍔","🍕","🍣","🥗","🍰","🧁","🍦","☕","🧋","🍺","🥤","🍵")),
    IconCategory("出行", listOf("🚗","⛽","🚕","🚌","🚇","🚄","✈️","🛵","🚲","🅿️","🛣️","⛴️")),
    IconCategory("购物", listOf("🛒","👕","👗","👟","👜","🧴","💄","🎒","🕶️","⌚","💍","🧸")),
    IconCategory("居家", listOf("🏠","🔑","💡","🧹","🛋️","🪴","🧺","🔧","📦","🚿","🛏️","🪑")),
    IconCategory("医疗", listOf("💊","🏥","🩺","🦷","👓","🩹","💉","🧬")),
    IconCategory("娱乐", listOf("🎬","🎮","🎵","📚","🎤","🎯","🏊","⚽","🎨","🎭","🎪","🎳")),
    IconCategory("数码", listOf("📱","💻","🖥️","⌨️","🎧","📷","🖨️","💾")),
    IconCategory("教育", listOf("📖","✏️","🎓","📝","🏫","📐","🔬","🌐")),
    IconCategory("宠物", listOf("🐱","🐶","🐟","🐦","🐹","🐰")),
    IconCategory("其他", listOf("💰","🎁","❤️","🔔","📮","🧧","💳","🏦")),
)

/**
 * Joins every category's icons in catalogue order, so the first 15 entries are the first
 * category's.
 */
val ALL_EXPENSE_ICONS = EXPENSE_ICON_CATEGORIES.flatMap { it.icons }

@Composable
fun ExpenseIconPicker(selected: String, onSelect: (String) -> Unit, modifier: Modifier = Modifier) {
    // Starts at 0 whatever selected is. If the chosen icon lives in a later category, the grid
    // opens on the first one with no cell highlighted. Plain remember means the index resets when
    // the picker leaves composition.
    var selectedCategory by remember { mutableIntStateOf(0) }
    Column(modifier = modifier) {
        Text("分类图标", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, fontWeight = FontWeight.Medium)
        Spacer(Modifier.height(6.dp))

        // horizontalScroll lets the ten chips run past the screen width instead of squeezing.
        Row(modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            EXPENSE_ICON_CATEGORIES.forEachIndexed { idx, cat ->
                val isSel = selectedCategory == idx
                val bg = if (isSel) OBColors.Gold.copy(alpha = 0.12f) else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.04f)
                val border = if (isSel) OBColors.Gold.copy(alpha = 0.4f) else Color.Transparent
                Box(modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(bg).border(1.dp, border, RoundedCornerShape(8.dp)).clickable { selectedCategory = idx }.padding(horizontal = 10.dp, vertical = 5.dp)) {
                    Text(cat.name, color = if (isSel) OBColors.Gold else MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp, fontWeight = if (isSel) FontWeight.Bold else FontWeight.Normal)
                }
            }
        }
        Spacer(Modifier.height(8.dp))

        // The index stays in range because it is only ever set from forEachIndexed over this same
        // list.
        val icons = EXPENSE_ICON_CATEGORIES[selectedCategory].icons
        // Splits the icons into rows of six. For example, 15 icons give rows of 6, 6 and 3, and 8
        // icons give rows of 6 and 2.
        icons.chunked(6).forEach { row ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                row.forEach { ic ->
                    val isSelected = selected == ic
                    val bg = if (isSelected) OBColors.Gold.copy(alpha = 0.15f) else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.03f)
                    val border = if (isSelected) OBColors.Gold else Color.Transparent
                    // weight(1f) with aspectRatio(1f) makes each cell a square one sixth of the
                    // row width, minus the gaps.
                    Box(modifier = Modifier.weight(1f).aspectRatio(1f).clip(RoundedCornerShape(8.dp)).background(bg).border(1.5.dp, border, RoundedCornerShape(8.dp)).clickable { onSelect(ic) }, contentAlignment = Alignment.Center) {
                        Text(ic, fontSize = 20.sp)
                    }
                }
                // Fill a short last row so the icons keep the same width
                repeat(6 - row.size) { Spacer(Modifier.weight(1f)) }
            }
            // Adds a gap after every row, the last one included.
            Spacer(Modifier.height(4.dp))
        }
    }
}

/*
 * Renders the chat top bar title as one row: a leading glyph, the fixed app name above the current
 * model's name, and a trailing dropdown marker. The row's tap handling and the marker use the same
 * model count check, so they appear and disappear together. Because invoke reads the State values
 * directly, the title recomposes when the model list or the current model changes.
 */
package com.bravitec.app.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bravitec.app.service.ai.AIModel

/**
 * Title of the chat TopAppBar: app name, current model name and, when more
 * than one model is available, a dropdown marker that opens the model picker.
 */
internal class ChatTitleContent(
    private val availableModels: State<List<AIModel>>,
    private val showModelPicker: MutableState<Boolean>,
    private val currentModel: State<AIModel?>,
) {

    @Composable
    operator fun invoke() {
        // True only when there are two or more models. With zero or one model, the row ignores
        // taps.
        val clickable = availableModels.value.size > 1
        // remember keeps one picker action across recompositions; without a key it keeps the
        // state passed at first composition.
        Row(
            modifier = Modifier.clickable(
                enabled = clickable,
                onClick = remember { ChatScreenShowModelPickerAction(showModelPicker) },
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A fixed leading glyph, drawn larger than the app name (20sp against 17sp), with an
            // 8dp gap after it.
            Text(text = "\uD83D\uDC1D", fontSize = 20.sp)
            Spacer(Modifier.width(8.dp))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(text = "BraviTec", fontWeight = FontWeight.Bold, fontSize = 17.sp)
                // When currentModel is null, this second line is left out and the column holds
                // only the app name. Otherwise the name is drawn with its alpha set to 0.6.
                currentModel.value?.let { m ->
                    Text(
                        text = m.name,
                        color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
                        fontSize = 11.sp,
                    )
                }
            }
            // This is the same test as clickable, so the marker shows exactly when taps are
            // enabled. With three models, both are on. With one, neither is.
            if (availableModels.value.size > 1) {
                Spacer(Modifier.width(4.dp))
                Text(
                    text = "▾",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                )
            }
        }
    }
}

/*
 * Shows a modal skin picker over the whole screen and applies the choice only when the user
 * confirms. The pick is kept locally in selectedId, which starts from skinManager.currentSkin.id
 * and reaches skinManager.selectSkin only through the confirm button. Tapping the dimmed backdrop
 * calls onDismiss and leaves the current skin unchanged. The thumbnail row, the description text
 * and the large preview all read the same selectedId, so one tap updates all three together.
 */
package com.bravitec.app.ui.skin

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.bravitec.app.R
import com.bravitec.app.service.skin.SkinManager
import com.bravitec.app.ui.components.GradientButton
import com.bravitec.app.ui.theme.OBColors

/**
 * The overlay never hides itself, so the caller must stop composing it when onDismiss fires, both
 * after a confirm and after a backdrop tap.
 */
@Composable
fun SkinPickerOverlay(skinManager: SkinManager, onDismiss: () -> Unit) {
    // remember has no keys, so currentSkin is read only on first composition. A skin change made
    // elsewhere while the overlay is open does not reset the user's pick, and the pick is not kept
    // across configuration changes.
    var selectedId by remember { mutableStateOf(skinManager.currentSkin.id) }
    val context = LocalContext.current

    // Scrim that fills the screen. Any tap that reaches it dismisses the overlay without calling
    // selectSkin.
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.35f)).clickable { onDismiss() },
        contentAlignment = Alignment.Center,
    ) {
        // Order matters here. clip comes before background so the surface is rounded, and padding
        // comes last so the 24dp inset sits inside the rounded card. widthIn caps the card at
        // 360dp but lets it shrink on narrow screens.
        Box(
            modifier = Modifier
                .widthIn(max = 360.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(OBColors.Surface)
                .clickable(enabled = false) {}
                .padding(24.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Drag indicator
                Box(
                    modifier = Modifier.width(36.dp).height(5.dp).clip(RoundedCornerShape(3.dp))
                        .background(Color.Gray.copy(0.35f)),
                )
                Spacer(modifier = Modifier.height(16.dp))

                Text(stringResource(R.string.skin_title), fontSize = 22.sp, fontWeight = FontWeight.Bold)

                // The usage day count from skinManager is formatted into the string resource's
                // placeholder.
                Text(
                    stringResource(R.string.skin_usage_days, skinManager.usageDays),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                )

                Spacer(modifier = Modifier.height(20.dp))

                // The row scrolls sideways, so more skins than fit in the card width stay
                // reachable.
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // One 80dp column per skin, in the order ALL_SKINS lists them.
                    for (skin in SkinManager.ALL_SKINS) {
                        Column(
                            modifier = Modifier.width(80.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // clip comes before background and clickable, so the tint and the
                            // touch area are circular. The gold border is added through then only
                            // for the selected id; every other skin gets the empty Modifier. A tap
                            // changes only the local selection.
                            Box(
                                modifier = Modifier.size(72.dp).clip(CircleShape)
                                    .background(OBColors.Gold.copy(alpha = 0.1f))
                                    .then(
                                        if (selectedId == skin.id)
                                            Modifier.border(2.5.dp, OBColors.Gold, CircleShape)
                                        else
                                            Modifier
                                    )
                                    .clickable { selectedId = skin.id },
                                contentAlignment = Alignment.Center,
                            ) {
                                // previewImage is a file name under assets/skins. A blank value
                                // falls back to drawing skin.icon as text.
                                if (skin.previewImage.isNotBlank()) {
                                    val request = ImageRequest.Builder(context)
                                        .data("file:///android_asset/skins/${skin.previewImage}")
                                        .build()
                                    // The 60dp image inside the 72dp circle leaves a tinted ring.
                                    // Crop fills the circle whatever the image's aspect ratio.
                                    AsyncImage(
                                        model = request,
                                        contentDescription = skin.name,
                                        modifier = Modifier.size(60.dp).clip(CircleShape),
                                        contentScale = ContentScale.Crop,
                                    )
                                } else {
                                    Text(skin.icon, fontSize = 36.sp)
                                }
                            }
                            Spacer(modifier = Modifier.height(6.dp))
                            // maxLines = 1 keeps long names on one line, so every column keeps the
                            // same height in the Top-aligned row.
                            Text(
                                skin.name,
                                color = if (selectedId == skin.id) OBColors.Gold else MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 11.sp,
                                fontWeight = if (selectedId == skin.id) FontWeight.Bold else FontWeight.Normal,
                                textAlign = TextAlign.Center,
                                maxLines = 1,
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))

                // If selectedId matches no entry, for example a current skin id missing from
                // ALL_SKINS, the description is empty and no preview is drawn. Confirm still
                // passes that id on.
                val selectedSkin = SkinManager.ALL_SKINS.firstOrNull { it.id == selectedId }
                Text(
                    selectedSkin?.description ?: "",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                )

                Spacer(modifier = Modifier.height(12.dp))

                // The large preview uses Fit rather than Crop, so the whole image shows inside the
                // 160dp rounded box.
                if (selectedSkin != null && selectedSkin.previewImage.isNotBlank()) {
                    val previewRequest = ImageRequest.Builder(context)
                        .data("file:///android_asset/skins/${selectedSkin.previewImage}")
                        .build()
                    AsyncImage(
                        model = previewRequest,
                        contentDescription = selectedSkin.name,
                        modifier = Modifier.size(160.dp).clip(RoundedCornerShape(16.dp)),
                        contentScale = ContentScale.Fit,
                    )
                }

                Spacer(modifier = Modifier.height(12.dp))

                // Confirm first hands selectedId to selectSkin and then dismisses, so the choice
                // is applied before the caller removes the overlay.
                GradientButton(
                    text = stringResource(R.string.confirm),
                    onClick = {
                        skinManager.selectSkin(selectedId)
                        onDismiss()
                    },
                    modifier = Modifier.width(180.dp),
                )
            }
        }
    }
}

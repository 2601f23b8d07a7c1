package com.bravitec.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.bravitec.app.R
import com.bravitec.app.ui.components.BeeWithBubble
import com.bravitec.app.ui.skin.SkinPickerOverlay
import com.bravitec.app.ui.theme.OBColors

@Composable
fun HomeScreen(navController: NavController, vm: HomeViewModel = hiltViewModel()) {
    val bubbleText by vm.bubbleText.collectAsState()
    val insight by vm.currentInsight.collectAsState()
    val showSkinPicker by vm.showSkinPicker.collectAsState()
    val skin by vm.skinManager.currentSkinFlow.collectAsState()
    val steps by vm.healthService.todaySteps.collectAsState()

    val features = listOf(
        FeatureItem("💬", stringResource(R.string.home_chat),
            if (vm.isAIConfigured) vm.modelDisplayName else stringResource(R.string.home_configure_ai), 0xFFFFB800, "chat"),
        FeatureItem("💰", stringResource(R.string.home_finance), "", 0xFF10B981, "finance"),
        FeatureItem("❤️", stringResource(R.string.health_title), "$steps ${stringResource(R.string.home_steps_unit)}", 0xFFEC4899, "health"),
        FeatureItem("📊", stringResource(R.string.home_mibao), "", 0xFF3B82F6, "mibao"),
        FeatureItem("🔒", stringResource(R.string.home_miyu), "", 0xFFA78BFA, "miyu"),
        FeatureItem("✅", stringResource(R.string.todo_title), "", 0xFFF59E0B, "todo"),
        FeatureItem("⏰", stringResource(R.string.task_title), "", 0xFF06B6D4, "tasks"),
        FeatureItem("🍯", stringResource(R.string.honey_title), "", 0xFFD97706, "honey"),
        FeatureItem("🎙️", stringResource(R.string.voice_title), "", 0xFFEF4444, "voiceNote"),
    )

    Box(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            Text(stringResource(R.string.home_greeting), fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Text(
                stringResource(if (vm.isAIConfigured) R.string.home_online else R.string.home_offline),
                color = if (vm.isAIConfigured) OBColors.Green else OBColors.TextSecondary, fontSize = 12.sp,
            )
            BeeWithBubble(
                bubbleText = bubbleText,
                modelFileName = skin.modelName,
                skinEmoji = skin.icon,
                beeAction = vm.beeAction,
                onClick = vm::refreshQuote,
                onLongClick = { vm.toggleSkinPicker(true) },
                onBubbleClick = {
                    // Accepting an insight opens the screen it points at, if any.
                    val route = insight?.route
                    vm.acceptInsight()
                    route?.let { navController.navigate(it) }
                },
                onBubbleDismiss = vm::dismissInsight,
            )
            Spacer(Modifier.height(12.dp))
            features.chunked(2).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), modifier = Modifier.padding(bottom = 12.dp)) {
                    row.forEach { item -> FeatureCard(item, Modifier.weight(1f)) { navController.navigate(item.route) } }
                    if (row.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        }
        if (showSkinPicker) SkinPickerOverlay(vm.skinManager) { vm.toggleSkinPicker(false) }
    }
}

@Composable
private fun FeatureCard(item: FeatureItem, modifier: Modifier, onClick: () -> Unit) {
    Column(
        modifier = modifier.clip(RoundedCornerShape(16.dp)).background(Color(item.color).copy(alpha = 0.12f))
            .clickable(onClick = onClick).padding(14.dp),
    ) {
        Text(item.emoji, fontSize = 26.sp)
        Text(item.label, fontWeight = FontWeight.Bold, fontSize = 15.sp)
        if (item.subtitle.isNotEmpty()) Text(item.subtitle, color = OBColors.TextSecondary, fontSize = 12.sp, maxLines = 1)
    }
}

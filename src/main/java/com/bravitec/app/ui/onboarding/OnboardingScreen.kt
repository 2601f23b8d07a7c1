/*
 * Shows a scrolling welcome column made of an icon, a title, a subtitle, a card describing data
 * use, and one agree button. The screen keeps no state of its own. Its only effect is the button's
 * click handler, which first stores a boolean flag in the "bravitec_prefs" SharedPreferences file.
 * It then moves to the chat route and removes itself from the back stack, so this screen appears
 * only until the user agrees.
 */
package com.bravitec.app.ui.onboarding

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.bravitec.app.R
import com.bravitec.app.ui.theme.OBColors

/** 首次启动：介绍与数据说明；同意后记下 hasCompletedOnboarding 并进入聊天 */
@Composable
fun OnboardingScreen(navController: NavController) {
    // The context is read during composition because the click lambda runs outside composition,
    // where LocalContext cannot be read.
    val context = LocalContext.current
    // The padding comes after verticalScroll, so the 24dp margin belongs to the scrolled content
    // and scrolls with it instead of staying fixed at the edges.
    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
    ) {
        Text("🐝", fontSize = 64.sp)
        Text(stringResource(R.string.onboarding_start), fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.onboarding_subtitle), color = OBColors.TextSecondary, textAlign = TextAlign.Center)
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.onboarding_data_title), fontWeight = FontWeight.Bold)
                Text(stringResource(R.string.onboarding_data_desc), fontSize = 14.sp)
            }
        }
        // The flag is written before navigating. apply() updates the in-memory preferences at once
        // and writes to disk in the background, so a read made right after navigation already sees
        // true. popUpTo("onboarding") with inclusive = true removes this screen, so Back from chat
        // does not return here.
        Button(
            onClick = {
                context.getSharedPreferences("bravitec_prefs", Context.MODE_PRIVATE).edit()
                    .putBoolean("hasCompletedOnboarding", true).apply()
                navController.navigate("chat") { popUpTo("onboarding") { inclusive = true } }
            },
            modifier = Modifier.fillMaxWidth(),
        ) { Text(stringResource(R.string.onboarding_agree)) }
    }
}

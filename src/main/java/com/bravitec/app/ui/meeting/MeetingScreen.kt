package com.bravitec.app.ui.meeting

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.bravitec.app.R
import com.bravitec.app.ui.theme.OBColors

/** 会议：录音 + 双语转写，生成纪要与待办 */
@Composable
fun MeetingScreen(navController: NavController, vm: MeetingViewModel = hiltViewModel()) {
    val isRecording by vm.isRecording.collectAsState()
    val rows by vm.rows.collectAsState()
    val summary by vm.summary.collectAsState()
    val isSummarizing by vm.isSummarizing.collectAsState()
    val actionItems by vm.actionItems.collectAsState()
    val elapsed by vm.elapsedSeconds.collectAsState()
    val amplitudes by vm.amplitudes.collectAsState()
    val lang by vm.currentLang.collectAsState()
    var tab by remember { mutableStateOf(MeetingTab.TRANSCRIPT) }
    val toggle = rememberMicAction(vm::toggleRecording)
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.meeting_title)) },
                navigationIcon = { BackButton(navController) },
                actions = {
                    TextButton(onClick = vm::switchLanguage) {
                        Text(stringResource(R.string.meeting_cn_en) + " · " + if (lang == "zh") "中" else "EN")
                    }
                },
            )
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(formatClock(elapsed), style = MaterialTheme.typography.headlineMedium)
                Text(
                    stringResource(if (isRecording) R.string.meeting_recording else R.string.meeting_tap_to_start),
                    Modifier.weight(1f).padding(horizontal = 12.dp),
                    color = OBColors.TextSecondary,
                )
                Button(onClick = toggle) { Text(if (isRecording) "⏹" else "🎙") }
            }
            if (isRecording) {
                LinearProgressIndicator(
                    progress = { (amplitudes.lastOrNull() ?: 0) / 32767f },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                )
            }
            TabRow(selectedTabIndex = tab.ordinal) {
                Tab(tab == MeetingTab.TRANSCRIPT, { tab = MeetingTab.TRANSCRIPT }, text = { Text(stringResource(R.string.voice_content)) })
                Tab(tab == MeetingTab.SUMMARY, { tab = MeetingTab.SUMMARY }, text = { Text(stringResource(R.string.meeting_minutes)) })
            }
            LazyColumn(
                Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                when (tab) {
                    MeetingTab.TRANSCRIPT -> {
                        if (rows.isEmpty()) item { Text(stringResource(R.string.meeting_transcript_hint), color = OBColors.TextSecondary) }
                        items(rows) { row ->
                            Column {
                                Text(row.text)
                                row.translation?.let { Text(it, color = OBColors.TextSecondary, fontSize = 13.sp) }
                            }
                        }
                    }
                    MeetingTab.SUMMARY -> {
                        item {
                            Button(onClick = vm::generateSummary, enabled = !isSummarizing && rows.isNotEmpty()) {
                                Text(stringResource(if (isSummarizing) R.string.meeting_generating else R.string.meeting_generate_minutes))
                            }
                        }
                        summary?.let { item { Text(it) } }
                        itemsIndexed(actionItems) { index, item ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                val details = listOf(item.assignee, item.deadline).filter { it.isNotBlank() }.joinToString(" · ")
                                Column(Modifier.weight(1f)) {
                                    Text(item.title)
                                    if (details.isNotEmpty()) Text(details, color = OBColors.TextSecondary, fontSize = 13.sp)
                                }
                                TextButton(onClick = { vm.addActionToTodo(index) }, enabled = !item.addedToTodo) {
                                    Text(if (item.addedToTodo) "✓ 待办" else "+ 待办")
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
internal fun BackButton(navController: NavController) {
    IconButton(onClick = { navController.popBackStack() }) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
    }
}

internal fun formatClock(seconds: Int) = "%02d:%02d".format(seconds / 60, seconds % 60)

/** Runs [action] once RECORD_AUDIO is granted, asking for it first when needed. */
@Composable
internal fun rememberMicAction(action: () -> Unit): () -> Unit {
    val context = LocalContext.current
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) action()
    }
    return {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            action()
        } else {
            launcher.launch(Manifest.permission.RECORD_AUDIO)
        }
    }
}

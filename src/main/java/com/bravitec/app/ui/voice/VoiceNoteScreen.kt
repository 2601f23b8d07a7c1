/*
 * Shows a voice note screen with a running clock, a record toggle, live partial speech text while
 * recording, the accumulated transcript and an AI summary. Every value shown is collected from the
 * view model or its speech service, and the screen keeps no state of its own. It sends back only
 * the toggle, wrapped by rememberMicAction, and summarizeWithAI.
 */
package com.bravitec.app.ui.voice

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.bravitec.app.R
import com.bravitec.app.ui.meeting.BackButton
import com.bravitec.app.ui.meeting.formatClock
import com.bravitec.app.ui.meeting.rememberMicAction
import com.bravitec.app.ui.theme.OBColors

/** 语音笔记：连续识别转写，AI 整理 */
@Composable
fun VoiceNoteScreen(navController: NavController, vm: VoiceNoteViewModel = hiltViewModel()) {
    val isRecording by vm.isRecording.collectAsState()
    val transcript by vm.transcript.collectAsState()
    val elapsed by vm.elapsedSeconds.collectAsState()
    val aiSummary by vm.aiSummary.collectAsState()
    val isSummarizing by vm.isSummarizing.collectAsState()
    // Partial results are read from the speech service directly, not through a flow of the view
    // model.
    val partial by vm.speechService.partialResult.collectAsState()
    // The toggle goes through rememberMicAction from the meeting package rather than being bound
    // to toggleRecording directly.
    val toggle = rememberMicAction(vm::toggleRecording)
    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.voice_title)) }, navigationIcon = { BackButton(navController) }) },
    ) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(formatClock(elapsed), style = MaterialTheme.typography.headlineMedium)
            Button(onClick = toggle) { Text(stringResource(if (isRecording) R.string.voice_recording else R.string.voice_record)) }
            // Partial text replaces the prompt only while recording and while it is non-blank.
            // Otherwise the tap-to-speak hint shows only while the transcript is blank, so once
            // recording stops with text, neither line appears.
            if (isRecording && partial.isNotBlank()) {
                Text(partial, color = OBColors.TextSecondary)
            } else if (transcript.isBlank()) {
                Text(stringResource(R.string.voice_tap_to_speak), color = OBColors.TextSecondary)
            }
            if (transcript.isNotBlank()) {
                Text(stringResource(R.string.voice_content), Modifier.fillMaxWidth(), fontWeight = FontWeight.Bold)
                Text(transcript, Modifier.fillMaxWidth())
                // Disabled while recording or while a summary is running, so a transcript still
                // being captured cannot be summarised and repeated taps do nothing.
                Button(onClick = vm::summarizeWithAI, enabled = !isRecording && !isSummarizing) {
                    Text(stringResource(if (isSummarizing) R.string.voice_summarizing else R.string.voice_ai_summarize))
                }
            }
            // The summary block depends only on aiSummary being non-null, not on the transcript.
            aiSummary?.let {
                Text(stringResource(R.string.voice_ai_result), Modifier.fillMaxWidth(), fontWeight = FontWeight.Bold)
                Text(it, Modifier.fillMaxWidth())
            }
        }
    }
}

package com.bravitec.app.ui.honey

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.bravitec.app.R
import com.bravitec.app.model.entity.MeetingNoteEntity
import com.bravitec.app.model.entity.NoteEntity

/** 蜜书：仪表盘，点开会议或笔记分区 */
@Composable
fun HoneyScreen(navController: NavController, vm: HoneyViewModel = hiltViewModel()) {
    val meetingNotes = vm.meetingNotes.collectAsState()
    val notes = vm.notes.collectAsState()
    val activeSection = remember { mutableStateOf<HoneySection?>(null) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.honey_title)) },
                navigationIcon = { HoneyNavigationIcon(navController, activeSection) },
                actions = { HoneyTopBarActions(activeSection) },
            )
        },
    ) { padding ->
        AnimatedContent(
            targetState = activeSectionOf(activeSection),
            modifier = Modifier.padding(padding),
            transitionSpec = HoneyContentTransform,
            label = "honey",
        ) { section ->
            HoneySectionContent(section, navController, vm, meetingNotes, notes, activeSection)
        }
    }
}

internal fun activeSectionOf(activeSection: MutableState<HoneySection?>): HoneySection? = activeSection.value

internal fun setActiveSection(activeSection: MutableState<HoneySection?>, section: HoneySection?) {
    activeSection.value = section
}

internal fun meetingNotesOf(meetingNotes: State<List<MeetingNoteEntity>>): List<MeetingNoteEntity> = meetingNotes.value

internal fun notesOf(notes: State<List<NoteEntity>>): List<NoteEntity> = notes.value

@Composable
internal fun HoneyNavigationGlyph() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
}

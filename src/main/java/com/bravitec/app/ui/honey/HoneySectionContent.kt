/*
 * Renders the body for the given section: the meeting list, the notes panel, or, when the section
 * is null, a dashboard built from both lists. Clicking a dashboard block writes that block into
 * activeSection, and that value selects the panel shown next.
 */
package com.bravitec.app.ui.honey

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import com.bravitec.app.model.entity.MeetingNoteEntity
import com.bravitec.app.model.entity.NoteEntity

@Composable
internal fun AnimatedContentScope.HoneySectionContent(
    section: HoneySection?,
    navController: NavController,
    vm: HoneyViewModel,
    meetingNotes: State<List<MeetingNoteEntity>>,
    notes: State<List<NoteEntity>>,
    activeSection: MutableState<HoneySection?>,
) {
    // Section values that have no branch here render empty content.
    when (section) {
        HoneySection.MEETING -> {
            MeetingListPanel(meetingNotesOf(meetingNotes), navController, vm)
        }
        HoneySection.NOTES -> NotesPanel(notesOf(notes), vm)
        null -> DashboardContent(
            meetingNotes = meetingNotesOf(meetingNotes),
            notes = notesOf(notes),
            onBlockClick = { block -> setActiveSection(activeSection, block) },
        )
        else -> {}
    }
}

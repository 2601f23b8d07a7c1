/*
 * Wraps the deletion of one meeting as a no-argument callback bound to that meeting and view
 * model.
 */
package com.bravitec.app.ui.honey

import com.bravitec.app.model.entity.MeetingNoteEntity

internal class MeetingDeleteAction(
    private val vm: HoneyViewModel,
    private val meeting: MeetingNoteEntity,
) : () -> Unit {
    override fun invoke() {
        vm.deleteMeeting(meeting)
    }
}

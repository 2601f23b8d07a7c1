/*
 * Maps each meeting to its id, which can serve as a stable item key.
 */
package com.bravitec.app.ui.honey

import com.bravitec.app.model.entity.MeetingNoteEntity

internal object MeetingKeySelector : (MeetingNoteEntity) -> Any {
    override fun invoke(note: MeetingNoteEntity): Any = note.id
}

/*
 * Exposes meeting notes and notes from the two DAOs as StateFlows that start collecting on first
 * subscription, never stop, and hold an empty list until the database emits. Edits run as
 * fire-and-forget coroutines in viewModelScope that upsert or delete entities. The AI actions send
 * a note's content with a fixed instruction prompt to the chat client, raise a busy flag for the
 * duration, and pass the reply or an error text to the caller's callback.
 */
package com.bravitec.app.ui.honey

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bravitec.app.data.local.dao.MeetingNoteDao
import com.bravitec.app.data.local.dao.NoteDao
import com.bravitec.app.model.entity.MeetingNoteEntity
import com.bravitec.app.model.entity.NoteEntity
import com.bravitec.app.service.ai.OpenAICompatibleClient
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class HoneyViewModel @Inject constructor(
    private val meetingNoteDao: MeetingNoteDao,
    private val noteDao: NoteDao,
    val aiClient: OpenAICompatibleClient
) : ViewModel() {

    // ---- 会议笔记 ----
    val meetingNotes: StateFlow<List<MeetingNoteEntity>> =
        meetingNoteDao.getAll().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    // ---- 笔记 ----
    val notes: StateFlow<List<NoteEntity>> =
        noteDao.getAll().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    // ---- 翻译状态 ----
    private val _isTranslating = MutableStateFlow(false)
    val isTranslating: StateFlow<Boolean> = _isTranslating

    private val _isSummarizing = MutableStateFlow(false)
    val isSummarizing: StateFlow<Boolean> = _isSummarizing

    // ---- CRUD ----
    fun addNote(title: String) { viewModelScope.launch { noteDao.upsert(NoteEntity(title = title)) } }
    /**
     * Replaces updatedAt with the current wall-clock time before the upsert; all other fields are
     * copied unchanged.
     */
    fun updateNote(note: NoteEntity) { viewModelScope.launch { noteDao.upsert(note.copy(updatedAt = System.currentTimeMillis())) } }
    fun deleteNote(note: NoteEntity) { viewModelScope.launch { noteDao.delete(note) } }
    fun deleteMeeting(meeting: MeetingNoteEntity) { viewModelScope.launch { meetingNoteDao.delete(meeting) } }

    // ---- AI 功能 ----
    fun translateNote(note: NoteEntity, onResult: (String) -> Unit) {
        viewModelScope.launch {
            // The flag is set before the call and reset in finally, so it returns to false whether
            // chat succeeds or throws.
            _isTranslating.value = true
            try {
                val result = aiClient.chat(
                    note.content,
                    "请将以下内容翻译为英文。如果内容已经是英文，则翻译为中文。保持原有格式和段落结构，只输出翻译结果。"
                )
                // The reply and the error text go through the same callback, so the caller
                // receives a String either way.
                onResult(result)
            } catch (e: Exception) { onResult("翻译失败: ${e.message}") }
            finally { _isTranslating.value = false }
        }
    }

    /**
     * Follows the same steps as translateNote, with its own flag and a prompt asking for a
     * Markdown digest in Chinese with to-dos listed separately.
     */
    fun summarizeNote(note: NoteEntity, onResult: (String) -> Unit) {
        viewModelScope.launch {
            _isSummarizing.value = true
            try {
                val result = aiClient.chat(
                    note.content,
                    "请整理以下笔记内容，使其结构清晰、条理分明。要求：\n1. 提炼要点，分条列出\n2. 如果有待办事项，单独列出\n3. 保持原意不变，语言简洁\n4. 用中文输出，格式用 Markdown"
                )
                onResult(result)
            } catch (e: Exception) { onResult("整理失败: ${e.message}") }
            finally { _isSummarizing.value = false }
        }
    }
}

/*
 * Records a meeting's microphone audio to an m4a file while a speech recognizer produces text
 * segments. Each segment is appended as a row, tagged as Chinese or English, and sent to the chat
 * client for a translation into the other language. toggleRecording starts or stops the whole
 * session. Start resets all state, starts the MediaRecorder, then launches four coroutines: result
 * collection, an elapsed-seconds timer, amplitude sampling and a 10-second auto-save.
 * generateSummary sends every row to the chat client, parses the reply's to-do section into action
 * items, then saves. Every save upserts under currentMeetingId, so repeated saves overwrite one
 * record.
 */
package com.bravitec.app.ui.meeting

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bravitec.app.data.local.dao.MeetingNoteDao
import com.bravitec.app.model.entity.MeetingNoteEntity
import com.bravitec.app.service.ai.OpenAICompatibleClient
import com.bravitec.app.service.speech.SpeechRecognizerService
import com.bravitec.app.service.todo.TodoService
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.put

/**
 * Dependencies come from Hilt, and all work runs in viewModelScope, so those coroutines end when
 * the ViewModel is cleared.
 */
@HiltViewModel
class MeetingViewModel @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val speechService: SpeechRecognizerService,
    private val aiClient: OpenAICompatibleClient,
    private val meetingNoteDao: MeetingNoteDao,
    private val todoService: TodoService,
) : ViewModel() {

    /**
     * Read by toggleRecording to choose start or stop, by the result loop to decide whether to
     * restart listening, and by saveToDb to pick the end time for the duration.
     */
    private val _isRecording = MutableStateFlow(false)
    val isRecording: StateFlow<Boolean> = _isRecording

    // 带翻译的行
    private val _rows = MutableStateFlow<List<TranscriptRow>>(emptyList())
    /**
     * Appends and translations replace the whole list rather than mutating it, so collectors
     * always receive a new list.
     */
    val rows: StateFlow<List<TranscriptRow>> = _rows

    private val _summary = MutableStateFlow<String?>(null)
    val summary: StateFlow<String?> = _summary

    private val _isSummarizing = MutableStateFlow(false)
    val isSummarizing: StateFlow<Boolean> = _isSummarizing

    // Action Items
    private val _actionItems = MutableStateFlow<List<ActionItem>>(emptyList())
    val actionItems: StateFlow<List<ActionItem>> = _actionItems

    // 录音计时
    private val _elapsedSeconds = MutableStateFlow(0)
    val elapsedSeconds: StateFlow<Int> = _elapsedSeconds

    /**
     * A sliding window of at most 100 maxAmplitude readings.
     */
    private val _amplitudes = MutableStateFlow<List<Int>>(emptyList())
    val amplitudes: StateFlow<List<Int>> = _amplitudes

    // 当前语音识别语言
    private val _currentLang = MutableStateFlow("zh") // "zh" or "en"
    /**
     * Mapped to "zh_cn" or "en_us" whenever it is passed to the speech service.
     */
    val currentLang: StateFlow<String> = _currentLang

    /**
     * Non-null only between a successful start and stopRecording.
     */
    private var recorder: MediaRecorder? = null
    private var speechJob: Job? = null
    private var autoSaveJob: Job? = null
    private var timerJob: Job? = null
    private var amplitudeJob: Job? = null
    private var audioFile: File? = null
    /**
     * Regenerated on each start; it names the audio file, keys the database record and lets late
     * translations detect a meeting change.
     */
    private var currentMeetingId = UUID.randomUUID().toString()
    private var startTime = 0L
    /**
     * Used by saveToDb once recording has ended.
     */
    private var stopTime = 0L

    /** 切换讯飞识别语言 */
    fun switchLanguage() {
        val newLang = if (_currentLang.value == "zh") "en" else "zh"
        _currentLang.value = newLang
        speechService.setLanguage(if (newLang == "en") "en_us" else "zh_cn")
        // 如果正在识别，重启以应用新语言
        if (_isRecording.value) {
            speechService.stopListening()
            speechService.startListening()
        }
    }

    /** 🎙️ 统一按钮：开始或停止 */
    fun toggleRecording() {
        if (_isRecording.value) stopRecording() else startRecording()
    }

    /**
     * Clearing rows and issuing a new id first means results and translations from the previous
     * meeting cannot leak into this one.
     */
    private fun startRecording() {
        _rows.value = emptyList()
        _summary.value = null
        _actionItems.value = emptyList()
        _elapsedSeconds.value = 0
        _amplitudes.value = emptyList()
        currentMeetingId = UUID.randomUUID().toString()
        startTime = System.currentTimeMillis()

        // Set before the recorder starts; on failure it is reset and the method returns, so
        // neither listening nor any of the four loops is launched.
        _isRecording.value = true

        // 启动录音
        audioFile = File(context.filesDir, "meeting_$currentMeetingId.m4a")
        // From API 31 (S) the Context constructor is used; older releases fall back to the
        // deprecated no-argument constructor.
        recorder = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()).apply {
            try {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioSamplingRate(44100)
                setAudioEncodingBitRate(128_000)
                setOutputFile(audioFile!!.absolutePath)
                // MediaRecorder requires prepare() before start(). A failure here (busy or refused
                // microphone) frees the recorder and leaves nothing recording.
                prepare()
                start()
            } catch (_: Exception) {
                // The half-configured recorder is released, but the field still holds it until the
                // next stop or clear.
                release()
                _isRecording.value = false
                return
            }
        }

        // 使用当前语言配置启动语音识别
        speechService.setLanguage(if (_currentLang.value == "en") "en_us" else "zh_cn")
        speechService.startListening()

        // 监听语音结果 + 自动翻译
        speechJob = viewModelScope.launch {
            speechService.finalResult.collect { text ->
                if (text.isNotBlank()) {
                    speechService.clearFinalResult()
                    // 检测语言
                    val lang = detectLanguage(text)
                    val row = TranscriptRow(
                        text = text,
                        language = lang,
                    )
                    // The new row's index is size - 1 after the append, and translateRow later
                    // uses that index to patch the row.
                    _rows.value = _rows.value + row

                    // 自动翻译
                    translateRow(_rows.value.size - 1, text, lang)

                    // 重启监听
                    if (_isRecording.value) {
                        // Listening restarts after a 200 ms pause, and only while a recording is
                        // still active.
                        kotlinx.coroutines.delay(200)
                        speechService.startListening()
                    }
                }
            }
        }

        // 计时器（每秒更新）
        timerJob = viewModelScope.launch {
            while (true) {
                delay(1000)
                // Derived from the wall clock rather than from counting ticks, so delay drift does
                // not accumulate; for example, 2,499 ms elapsed shows 2.
                _elapsedSeconds.value = ((System.currentTimeMillis() - startTime) / 1000).toInt()
            }
        }

        // 音量振幅采样（每 100ms）
        amplitudeJob = viewModelScope.launch {
            while (true) {
                delay(100)
                try {
                    // A null recorder reads as 0, and any exception from the recorder skips that
                    // sample.
                    val amp = recorder?.maxAmplitude ?: 0
                    val list = _amplitudes.value.toMutableList()
                    list.add(amp)
                    // 仅保留最近 100 个数据点
                    if (list.size > 100) list.removeAt(0)
                    _amplitudes.value = list
                } catch (_: Exception) {}
            }
        }

        // 自动保存
        autoSaveJob = viewModelScope.launch {
            while (true) {
                // Each save upserts the same id, so the stored record tracks the live transcript
                // with up to 10 seconds of lag.
                delay(10_000)
                saveToDb()
            }
        }
    }

    /**
     * stopTime is set before the final save so that save records the recorded length.
     */
    private fun stopRecording() {
        stopTime = System.currentTimeMillis()
        _isRecording.value = false
        speechJob?.cancel()
        autoSaveJob?.cancel()
        timerJob?.cancel()      // 停止计时器
        amplitudeJob?.cancel()  // 停止振幅采样
        speechService.stopListening()

        // MediaRecorder.stop() can throw when too little was recorded; the recorder is released
        // either way.
        try { recorder?.stop() } catch (_: Exception) {}
        recorder?.release()
        recorder = null
        // Translations that arrive after this save update the rows in memory but are only
        // persisted by a later save, such as the one after a summary.
        saveToDb()
    }

    /** 简单语言检测：中文字符数 vs 英文字符数 */
    private fun detectLanguage(text: String): String {
        // Both bounds are excluded. "hello 你" gives en=5, zh=1 and 5 > 2, so it is "en". "ok 好的"
        // gives 2 vs 2, which is not greater than 4, so it is "zh". Empty text gives "zh".
        val zhCount = text.count { it > '\u4E00' && it < '\u9FFF' }
        val enCount = text.count { it in 'a'..'z' || it in 'A'..'Z' }
        return if (enCount > zhCount * 2) "en" else "zh"
    }

    /** 翻译单行 */
    private fun translateRow(index: Int, text: String, lang: String) {
        // Captured before the network call so the result can be matched to the meeting that
        // produced the row.
        val meetingId = currentMeetingId
        viewModelScope.launch {
            try {
                // Chinese rows are translated to English; everything else is translated to
                // Chinese. On failure the row's translation stays null.
                val translation = if (lang == "zh") {
                    aiClient.chat("Translate to English. Return only the translation:\n$text")
                } else {
                    aiClient.chat("翻译成中文，只返回翻译结果：\n$text")
                }
                val rows = _rows.value.toMutableList()
                // The index was taken when the row was appended. If a new meeting has started
                // since, or the list is now shorter, the translation is dropped.
                if (meetingId == currentMeetingId && index < rows.size) {
                    rows[index] = rows[index].copy(translation = translation.trim())
                    _rows.value = rows
                }
            } catch (_: Exception) {}
        }
    }

    /** 生成对话摘要 */
    fun generateSummary() {
        // Each line carries its language tag and, if present, its translation after an arrow.
        val allText = _rows.value.joinToString("\n") { row ->
            val langTag = if (row.language == "zh") "[中]" else "[EN]"
            "$langTag ${row.text}${row.translation?.let { " → $it" } ?: ""}"
        }
        // With no text, no request is sent and isSummarizing is never set.
        if (allText.isBlank()) return

        _isSummarizing.value = true
        viewModelScope.launch {
            try {
                // The system prompt asks for a to-do section whose lines look like "- task @owner
                // #deadline", which is the shape extractActionItems parses.
                val result = aiClient.chat(
                    message = allText,
                    systemPrompt = """请根据这段双语对话，以『蜜书』管家的身份整理一份精致的会议纪要。格式要求：

【核心议题】：一句话概括核心内容。

【决策要点】：列出所有达成的共识。

【待办追踪】：提取具体的 Action Items（包含负责人和预计时间），每项格式：- [待办内容] @负责人 #截止时间

【蜜书洞察】：根据对话氛围，给主人一条温馨的建议。

请用中文回复。"""
                )
                _summary.value = result

                // 自动提取 Action Items
                extractActionItems(result)

                // 自动保存
                saveToDb()
            } catch (e: Exception) {
                // On failure the error text replaces the summary, and neither extraction nor
                // saving happens.
                _summary.value = "生成失败: ${e.message}"
            } finally {
                _isSummarizing.value = false
            }
        }
    }

    /** 从摘要中提取 Action Items */
    private fun extractActionItems(summary: String) {
        val items = mutableListOf<ActionItem>()
        val lines = summary.lines()
        var inActionSection = false

        for (line in lines) {
            // A line containing "待办追踪" or "Action Item" opens the section; the header line itself
            // is skipped.
            if (line.contains("待办追踪") || line.contains("Action Item")) {
                inActionSection = true
                continue
            }
            // Once inside the section, the next line starting with 【 ends the scan.
            if (inActionSection && line.startsWith("【")) break
            if (inActionSection && line.trimStart().startsWith("-")) {
                // For "- Send quote @owner #Friday", assignee is "owner", deadline is "Friday" and
                // title is "Send quote". Only the first @ and # tokens are kept, but every such
                // token is stripped from the title.
                val content = line.trimStart().removePrefix("-").trim()
                // 提取负责人和截止时间
                val assigneeMatch = Regex("@(\\S+)").find(content)
                val deadlineMatch = Regex("#(\\S+)").find(content)
                val assignee = assigneeMatch?.groupValues?.get(1) ?: ""
                val deadline = deadlineMatch?.groupValues?.get(1) ?: ""
                val title = content
                    .replace(Regex("@\\S+"), "")
                    .replace(Regex("#\\S+"), "")
                    .trim()
                if (title.isNotBlank()) {
                    items.add(ActionItem(title = title, assignee = assignee, deadline = deadline))
                }
            }
        }
        // The list is replaced wholesale, so addedToTodo flags from an earlier summary are reset.
        _actionItems.value = items
    }

    /** 将 Action Item 添加到待办 */
    fun addActionToTodo(index: Int) {
        val items = _actionItems.value.toMutableList()
        // Indexes beyond the list, and items already added, are ignored.
        if (index < items.size && !items[index].addedToTodo) {
            val item = items[index]
            viewModelScope.launch {
                // The assignee is appended to the to-do text only when one was parsed.
                todoService.add(item.title + if (item.assignee.isNotBlank()) " @${item.assignee}" else "", priority = 3)
                // Marked on the current list, so flags set meanwhile by other adds are kept.
                _actionItems.value = _actionItems.value.toMutableList().also { it[index] = it[index].copy(addedToTodo = true) }
            }
        }
    }

    /**
     * Builds every string from the current state synchronously; only the upsert runs in a
     * coroutine.
     */
    private fun saveToDb() {
        // 构建带翻译的文本
        val bilingualContent = _rows.value.joinToString("\n\n") { row ->
            val label = if (row.language == "zh") "[中]" else "[EN]"
            // A translation goes on its own line under the opposite language tag.
            val translated = row.translation?.let { "\n${if(row.language=="zh") "[EN]" else "[中]"} $it" } ?: ""
            "$label ${row.text}$translated"
        }

        // JSON 数组格式存储双语行
        val segmentsJson = kotlinx.serialization.json.buildJsonArray {
            _rows.value.forEach { row ->
                add(kotlinx.serialization.json.buildJsonObject {
                    put("ts", row.timestamp)
                    // The original text fills its own language's field, and the translation, or ""
                    // when missing, fills the other.
                    put("zh", if (row.language == "zh") row.text else row.translation ?: "")
                    put("en", if (row.language == "en") row.text else row.translation ?: "")
                })
            }
        }.toString()

        // Action Items JSON
        val actionsJson = kotlinx.serialization.json.buildJsonArray {
            _actionItems.value.forEach { item ->
                add(kotlinx.serialization.json.buildJsonObject {
                    put("title", item.title)
                    put("assignee", item.assignee)
                    put("deadline", item.deadline)
                })
            }
        }.toString()

        // A save after the recording ended (e.g. with the summary) keeps the recorded length.
        val durationMs = (if (_isRecording.value) System.currentTimeMillis() else stopTime) - startTime

        viewModelScope.launch {
            meetingNoteDao.upsert(
                MeetingNoteEntity(
                    id = currentMeetingId,
                    title = _summary.value?.lines()?.firstOrNull { it.contains("核心议题") }?.replace("【核心议题】", "")?.replace("：", "")?.trim()?.take(30)
                        ?: _rows.value.firstOrNull()?.text?.take(30) ?: "会议记录",
                    content = bilingualContent,
                    summary = _summary.value,
                    duration = durationMs,
                    rawTranscript = segmentsJson,
                    actionItems = actionsJson,
                    audioPath = audioFile?.absolutePath,
                )
            )
        }
    }

    /**
     * The recorder is released without stop(), and no final save is made here.
     */
    override fun onCleared() {
        super.onCleared()
        speechJob?.cancel(); autoSaveJob?.cancel()
        timerJob?.cancel(); amplitudeJob?.cancel()
        speechService.stopListening()
        recorder?.release()
    }
}

/*
 * Drives a voice-note screen. One toggle starts or stops a microphone recording to an AAC file,
 * together with continuous speech recognition and a one-second timer, and the results are
 * published as read-only StateFlows. Starting resets the transcript, summary and elapsed time,
 * then sets up the recorder. Only if the recorder starts are the recognition and timer coroutines
 * launched. Stopping cancels both jobs before releasing the recorder, and a separate call sends
 * the finished transcript to the AI client and exposes the reply or an error text as the summary.
 */
package com.bravitec.app.ui.voice

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bravitec.app.service.ai.OpenAICompatibleClient
import com.bravitec.app.service.speech.SpeechRecognizerService
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@HiltViewModel
class VoiceNoteViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    val speechService: SpeechRecognizerService,
    private val aiClient: OpenAICompatibleClient
) : ViewModel() {

    private val _isRecording = MutableStateFlow(false)
    val isRecording: StateFlow<Boolean> = _isRecording

    private val _transcript = MutableStateFlow("")
    val transcript: StateFlow<String> = _transcript

    private val _elapsedSeconds = MutableStateFlow(0)
    val elapsedSeconds: StateFlow<Int> = _elapsedSeconds

    private val _aiSummary = MutableStateFlow<String?>(null)
    val aiSummary: StateFlow<String?> = _aiSummary

    private val _isSummarizing = MutableStateFlow(false)
    val isSummarizing: StateFlow<Boolean> = _isSummarizing

    private var recorder: MediaRecorder? = null
    private var audioFile: File? = null
    private var timerJob: Job? = null
    private var speechJob: Job? = null

    fun toggleRecording() {
        // The recording flag is the only switch, and a failed start sets it back to false, so the
        // next toggle tries to start again instead of stopping.
        if (_isRecording.value) stopRecording() else startRecording()
    }

    private fun startRecording() {
        _transcript.value = ""
        _aiSummary.value = null
        _elapsedSeconds.value = 0
        // The flag is set before the recorder is tried so the UI flips at once, and the failure
        // branch resets it.
        _isRecording.value = true

        // Start MediaRecorder
        // The millisecond timestamp gives each recording its own file in app-private storage.
        audioFile = File(context.filesDir, "voice_${System.currentTimeMillis()}.m4a")
        recorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MediaRecorder(context)
        } else {
            @Suppress("DEPRECATION")
            MediaRecorder()
        }.apply {
            try {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioSamplingRate(44100)
                setAudioEncodingBitRate(128000)
                // audioFile was assigned just above, so the non-null assertion holds here.
                setOutputFile(audioFile!!.absolutePath)
                prepare()
                start()
            } catch (_: Exception) {
                // A busy or refused microphone: nothing is recorded and the recorder is freed.
                release()
                _isRecording.value = false
                // This return leaves startRecording itself, because apply is inline. Recognition
                // and the timer never start, and the recorder field is not assigned.
                return
            }
        }

        // Start speech recognition
        speechService.startContinuousListening()
        speechJob = viewModelScope.launch {
            speechService.finalResult.collect { text ->
                if (text.isNotBlank()) {
                    // Each non-blank final result is appended with a newline; for example "" then
                    // "hi" gives "hi\n", and then "ok" gives "hi\nok\n".
                    _transcript.value = (_transcript.value + text + "\n").trimStart()
                }
            }
        }

        // Timer
        timerJob = viewModelScope.launch {
            // Counts whole seconds from the start and runs until stopRecording cancels it or
            // viewModelScope is cancelled.
            while (true) { delay(1000); _elapsedSeconds.value++ }
        }
    }

    private fun stopRecording() {
        // The flag is cleared first, so any toggle during teardown sees the stopped state.
        _isRecording.value = false
        timerJob?.cancel()
        speechJob?.cancel()
        speechService.stopContinuousListening()

        // stop() throws if called before any audio was captured, for example on a very quick
        // toggle. The exception is swallowed so the recorder is still released and cleared.
        try {
            recorder?.stop()
        } catch (_: Exception) {}
        recorder?.release()
        recorder = null
    }

    fun summarizeWithAI() {
        val text = _transcript.value
        // A blank transcript or an unconfigured client returns without touching the summary state.
        if (text.isBlank() || !aiClient.isConfigured) return

        _isSummarizing.value = true
        viewModelScope.launch {
            try {
                // The transcript and a fixed Chinese instruction prompt asking for structured
                // notes are passed to chat.
                val summary = aiClient.chat(
                    text,
                    "你是一个语音笔记整理助手。请将以下语音转写内容整理为结构化笔记，包含：\n" +
                        "1. 标题\n2. 要点摘要（bullet points）\n3. 待办事项（如果有）\n" +
                        "请用中文回复。"
                )
                _aiSummary.value = summary
            } catch (e: Exception) {
                // Failures are shown in the summary slot itself, with the exception message.
                _aiSummary.value = "整理失败: ${e.message}"
            } finally {
                // The finally block clears the progress flag on success, error or cancellation.
                _isSummarizing.value = false
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        speechService.destroy()
        // A recorder that is still running is released without stop; the timer and speech jobs end
        // with viewModelScope.
        recorder?.release()
    }
}

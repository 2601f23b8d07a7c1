/*
 * Wraps Android's SpeechRecognizer and publishes listening state, partial text, final text and an
 * error message as StateFlows. startListening clears those flows and posts the creation of a fresh
 * recognizer to the main thread. The shared listener writes callback results back into the flows.
 * A continuous flag makes onResults, and the no-match and speech-timeout errors, restart listening
 * with a new intent instead of ending the session. stopListening and destroy clear the flag. The
 * language is read each time an intent is built, so a change applies from the next pass.
 */
package com.bravitec.app.service.speech

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@Singleton
class SpeechRecognizerService @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Replaced on each startListening after the previous instance is destroyed; destroy releases
     * it and sets it to null.
     */
    private var recognizer: SpeechRecognizer? = null
    private val _isListening = MutableStateFlow(false)
    val isListening: StateFlow<Boolean> = _isListening

    private val _partialResult = MutableStateFlow("")
    val partialResult: StateFlow<String> = _partialResult

    private val _finalResult = MutableStateFlow("")
    val finalResult: StateFlow<String> = _finalResult

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    /**
     * createIntent reads this language tag on every pass, so a change affects the next start or
     * continuous restart, not the pass in progress.
     */
    var language: String = Locale.CHINESE.toLanguageTag()

    /**
     * Creating and driving the SpeechRecognizer is posted here because the recognizer is meant to
     * be used from the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    val isAvailable: Boolean
        get() = SpeechRecognizer.isRecognitionAvailable(context)

    private val listener = object : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle?) {}
        override fun onBeginningOfSpeech() {}
        override fun onRmsChanged(rmsdB: Float) {}
        override fun onBufferReceived(buffer: ByteArray?) {}
        override fun onEndOfSpeech() {}

        override fun onError(error: Int) {
            val msg = when (error) {
                SpeechRecognizer.ERROR_NO_MATCH -> "未识别到语音"
                SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "语音超时"
                SpeechRecognizer.ERROR_NETWORK -> "网络错误"
                SpeechRecognizer.ERROR_AUDIO -> "录音错误"
                SpeechRecognizer.ERROR_CLIENT -> "客户端错误"
                SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "缺少录音权限"
                SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> "网络超时"
                SpeechRecognizer.ERROR_SERVER -> "服务器错误"
                else -> "识别错误 ($error)"
            }
            Log.w("Speech", "onError: $msg ($error)")
            // In continuous mode, keep listening after no match or a speech timeout
            if (continuous && (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT)) {
                recognizer?.startListening(createIntent())
                return
            }
            // Any other error ends the session, continuous or not, so a later start is one-shot.
            continuous = false
            _error.value = msg
            _isListening.value = false
        }

        override fun onResults(results: Bundle?) {
            // Only the first hypothesis is read, matching EXTRA_MAX_RESULTS of 1. A blank result
            // leaves the previous finalResult in place.
            val text = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull() ?: ""
            if (text.isNotBlank()) {
                _finalResult.value = text
            }
            if (continuous) {
                recognizer?.startListening(createIntent())
            } else {
                _isListening.value = false
            }
        }

        override fun onPartialResults(partialResults: Bundle?) {
            val text = partialResults?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull() ?: ""
            // Overwritten on each callback, including with an empty string when no text is
            // present.
            _partialResult.value = text
        }

        override fun onEvent(eventType: Int, params: Bundle?) {}
    }

    /**
     * Declared after the listener, but the listener reads it only inside callbacks, which run
     * after construction.
     */
    private var continuous = false

    private fun createIntent() = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
        putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        putExtra(RecognizerIntent.EXTRA_LANGUAGE, language)
        putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
        putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
    }

    fun startListening() {
        if (_isListening.value) return
        // The flows are reset before the posted work runs, so collectors do not see the previous
        // session's text or error.
        _error.value = null
        _partialResult.value = ""
        _finalResult.value = ""

        mainHandler.post {
            try {
                recognizer?.destroy()
                recognizer = SpeechRecognizer.createSpeechRecognizer(context).apply {
                    setRecognitionListener(listener)
                }
                recognizer?.startListening(createIntent())
                // Set only after startListening returns without throwing; a failure in creating or
                // starting the recognizer goes to the catch below instead.
                _isListening.value = true
                Log.d("Speech", "Started listening (available=$isAvailable)")
            } catch (e: Exception) {
                _error.value = "启动语音识别失败: ${e.message}"
                _isListening.value = false
                Log.e("Speech", "Failed to start", e)
            }
        }
    }

    fun stopListening() {
        // isListening drops at once while the stop runs later; a final onResults can still arrive
        // and set finalResult, but it starts no new pass.
        continuous = false
        mainHandler.post { recognizer?.stopListening() }
        _isListening.value = false
    }

    /** 清空上次的最终结果（收集方处理完后调用） */
    fun clearFinalResult() { _finalResult.value = "" }

    /** 讯飞式语言代码："en_us" → en-US，其余按中文（JvmName 避开 language 的 setter） */
    @JvmName("setLanguageCode")
    fun setLanguage(code: String) {
        language = if (code == "en_us") "en-US" else "zh-CN"
    }

    /**
     * Runs directly on the caller's thread rather than through mainHandler. A later startListening
     * creates a new recognizer.
     */
    fun destroy() {
        recognizer?.destroy()
        recognizer = null
        continuous = false
        _isListening.value = false
    }

    fun startContinuousListening() {
        // The flag is set before startListening. If a session is already running, startListening
        // returns early, but that session now becomes continuous.
        continuous = true
        startListening()
    }

    fun stopContinuousListening() {
        // stopListening clears the continuous flag first, so a late result or timeout does not
        // restart recognition.
        stopListening()
    }
}

/*
 * Holds the home screen's state: a skin picker flag, a pending insight, and speech bubble text
 * that shows either that insight's title or a random quote. At construction the cached insight is
 * loaded at once, then a coroutine replaces it with InsightEngine's fresh analysis. Accepting or
 * dismissing records feedback by insight type, clears both storage and state, and returns the
 * bubble to a quote. While an insight is pending, refreshQuote changes nothing, so the title stays
 * visible.
 */
package com.bravitec.app.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bravitec.app.model.domain.ProactivePrompt
import com.bravitec.app.service.ai.OpenAICompatibleClient
import com.bravitec.app.service.health.HealthService
import com.bravitec.app.service.insight.InsightEngine
import com.bravitec.app.service.skin.SkinManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    val skinManager: SkinManager,
    val healthService: HealthService,
    private val aiClient: OpenAICompatibleClient,
    private val insightEngine: InsightEngine
) : ViewModel() {

    /**
     * Private mutable backing for a read-only public view; only toggleSkinPicker writes it.
     */
    private val _showSkinPicker = MutableStateFlow(false)
    val showSkinPicker: StateFlow<Boolean> = _showSkinPicker

    /**
     * Fixed pool for random(), used whenever the bubble has no insight title to show.
     */
    private val quotes = listOf(
        "\u54c8\u6492\u7ed9\uff01\uD83D\uDD25",
        "\u5C71\u6709\u6728\u516E\u6728\u6709\u679D\uFF0C\u5FC3\u60A6\u541B\u516E\u541B\u4E0D\u77E5 \uD83C\uDF3F",
        "\u957F\u98CE\u7834\u6D6A\u4F1A\u6709\u65F6\uFF0C\u76F4\u6302\u4E91\u5E06\u6D4E\u6CA7\u6D77 \u26F5",
        "\u4EBA\u751F\u5982\u9006\u65C5\uFF0C\u6211\u4EA6\u662F\u884C\u4EBA \uD83D\uDEB6",
        "\u4F46\u613F\u4EBA\u957F\u4E45\uFF0C\u5343\u91CC\u5171\u5A75\u5A1F \uD83C\uDF19",
        "\u4E0D\u754F\u6D6E\u4E91\u906E\u671B\u773C\uFF0C\u81EA\u7F18\u8EAB\u5728\u6700\u9AD8\u5C42 \u26F0\uFE0F",
        "\u843D\u7EA2\u4E0D\u662F\u65E0\u60C5\u7269\uFF0C\u5316\u4F5C\u6625\u6CE5\u66F4\u62A4\u82B1 \uD83C\uDF38",
        "\u6D77\u5185\u5B58\u77E5\u5DF1\uFF0C\u5929\u6DAF\u82E5\u6BD4\u90BB \uD83E\uDD1D",
        "\u5343\u78E8\u4E07\u51FB\u8FD8\u575A\u52B2\uFF0C\u4EFB\u5C14\u4E1C\u897F\u5357\u5317\u98CE \uD83C\uDF8B",
        "\u7EB8\u4E0A\u5F97\u6765\u7EC8\u89C9\u6D45\uFF0C\u7EDD\u77E5\u6B64\u4E8B\u8981\u8EAC\u884C \uD83D\uDCD6",
        "\u751F\u6D3B\u4E0D\u6B62\u773C\u524D\u7684\u82DF\u4E14\uFF0C\u8FD8\u6709\u8BD7\u548C\u8FDC\u65B9 \u2728",
        "\u4F60\u4ECA\u5929\u4E5F\u5F88\u68D2\u54E6\uFF01\uD83D\uDCAA",
        "\u4E16\u754C\u90A3\u4E48\u5927\uFF0C\u4E00\u8D77\u53BB\u770B\u770B\uFF1F\uD83C\uDF0D",
        "\u505A\u81EA\u5DF1\u7684\u592A\u9633\uFF0C\u65E0\u9700\u501F\u8C01\u7684\u5149 \u2600\uFE0F",
        "\u6BCF\u4E00\u5929\u90FD\u662F\u65B0\u7684\u5F00\u59CB \uD83C\uDF05",
        "\u4FDD\u6301\u70ED\u7231\uFF0C\u5954\u8D74\u5C71\u6D77 \uD83C\uDFD4\uFE0F",
        "\u661F\u5149\u4E0D\u8D1F\u8D76\u8DEF\u4EBA \uD83C\uDF1F",
        "\u6162\u6162\u6765\uFF0C\u6BD4\u8F83\u5FEB \uD83D\uDC22",
        "\u4ECA\u5929\u7684\u4F60\uFF0C\u6BD4\u6628\u5929\u66F4\u597D \uD83D\uDC9B",
        "\u613F\u4F60\u773C\u91CC\u6709\u5149\uFF0C\u5FC3\u4E2D\u6709\u7231 \uD83D\uDC96"
    )
    /**
     * Starts as a random quote, which init replaces straight away if a cached insight exists.
     */
    private val _bubbleText = MutableStateFlow(quotes.random())
    val bubbleText: StateFlow<String> = _bubbleText

    /**
     * Null means no pending insight; non-null blocks refreshQuote and drives beeAction.
     */
    private val _currentInsight = MutableStateFlow<ProactivePrompt?>(null)
    val currentInsight: StateFlow<ProactivePrompt?> = _currentInsight

    init {
        // Load cached insight first, then run analysis in background
        _currentInsight.value = insightEngine.loadCurrentInsight()
        // A cached insight's title takes priority over the initial quote.
        _currentInsight.value?.let { _bubbleText.value = it.title }

        // A null result still overwrites the cached insight in storage and state, and then the
        // bubble leaves that insight's title for a quote.
        viewModelScope.launch {
            val result = insightEngine.analyze()
            // Checked before the state is overwritten, because afterwards there is no way to tell
            // that the bubble held an insight title; with no prior insight, the bubble keeps
            // whatever quote it has.
            if (result == null && _currentInsight.value != null) _bubbleText.value = quotes.random()
            insightEngine.saveCurrentInsight(result)
            _currentInsight.value = result
            result?.let { _bubbleText.value = it.title }
        }
    }

    /**
     * Both getters delegate to aiClient on every read, so they are never cached here.
     */
    val isAIConfigured: Boolean get() = aiClient.isConfigured
    val modelDisplayName: String get() = aiClient.modelDisplayName

    fun toggleSkinPicker(show: Boolean) {
        _showSkinPicker.value = show
    }

    /**
     * Read from the current state on each access rather than exposed as a flow; with no insight it
     * returns "idle".
     */
    val beeAction: String get() = _currentInsight.value?.beeAction ?: "idle"

    fun refreshQuote() {
        // Don't override a pending insight with quotes
        if (_currentInsight.value != null) return
        _bubbleText.value = quotes.random()
    }

    fun acceptInsight() {
        // Does nothing when no insight is pending.
        val insight = _currentInsight.value ?: return
        // Records the feedback before clearing, while the insight's type is still at hand; storage
        // is then cleared as well, so the persisted insight and this state agree.
        insightEngine.recordAccept(insight.type)
        insightEngine.saveCurrentInsight(null)
        _currentInsight.value = null
        _bubbleText.value = quotes.random()
    }

    fun dismissInsight() {
        // Same sequence as acceptInsight, but the engine records a dismissal instead of an
        // acceptance.
        val insight = _currentInsight.value ?: return
        insightEngine.recordDismiss(insight.type)
        insightEngine.saveCurrentInsight(null)
        _currentInsight.value = null
        _bubbleText.value = quotes.random()
    }
}

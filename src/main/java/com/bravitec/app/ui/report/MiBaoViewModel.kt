/*
 * Exposes report state to a screen. The latest report and the generating flag come from
 * MiBaoService, while the exported PDF file and the period summary are held here in
 * MutableStateFlows. generateReport, exportPdf and generatePeriodSummary each launch their work in
 * viewModelScope, so that work is cancelled when the ViewModel is cleared. clearPdfFile and
 * clearPeriodSummary reset that local state to null.
 */
package com.bravitec.app.ui.report

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bravitec.app.model.entity.MiBaoReportEntity
import com.bravitec.app.service.report.MiBaoService
import com.bravitec.app.service.report.PdfReportGenerator
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class MiBaoViewModel @Inject constructor(
    private val miBaoService: MiBaoService,
    private val pdfGenerator: PdfReportGenerator
) : ViewModel() {

    /**
     * Collection starts with the first subscriber and then lasts for the scope's lifetime; the
     * value is null until the service emits.
     */
    val latestReport: StateFlow<MiBaoReportEntity?> =
        miBaoService.latestReport.stateIn(viewModelScope, SharingStarted.Lazily, null)

    val isGenerating: StateFlow<Boolean> = miBaoService.isGenerating

    private val _pdfFile = MutableStateFlow<java.io.File?>(null)
    val pdfFile: StateFlow<java.io.File?> = _pdfFile

    // Period-based summary state
    private val _periodSummary = MutableStateFlow<String?>(null)
    val periodSummary: StateFlow<String?> = _periodSummary

    private val _selectedPeriod = MutableStateFlow<MiBaoService.ReportPeriod?>(null)
    val selectedPeriod: StateFlow<MiBaoService.ReportPeriod?> = _selectedPeriod

    private val _isPeriodLoading = MutableStateFlow(false)
    val isPeriodLoading: StateFlow<Boolean> = _isPeriodLoading

    fun generateReport() {
        viewModelScope.launch {
            miBaoService.generateReport()
        }
    }

    fun exportPdf() {
        // If no report is held yet, this returns without doing anything, and value stays null
        // until something has collected latestReport.
        val report = latestReport.value ?: return
        viewModelScope.launch {
            _pdfFile.value = pdfGenerator.generate(report)
        }
    }

    fun clearPdfFile() {
        _pdfFile.value = null
    }

    /**
     * Generate a summary for a specific time period.
     */
    fun generatePeriodSummary(period: MiBaoService.ReportPeriod) {
        _selectedPeriod.value = period
        // These are set before the launch, so observers see the chosen period and the loading flag
        // at once, before the summary arrives.
        _isPeriodLoading.value = true
        viewModelScope.launch {
            _periodSummary.value = miBaoService.generatePeriodSummary(period)
            _isPeriodLoading.value = false
        }
    }

    fun clearPeriodSummary() {
        _periodSummary.value = null
        _selectedPeriod.value = null
    }
}

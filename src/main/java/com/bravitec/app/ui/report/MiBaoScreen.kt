/*
 * Shows the latest daily report from MiBaoViewModel, with buttons to regenerate it and to export
 * it as a PDF, above a period card drawn by PeriodCardContent. Data flows one way: the view
 * model's StateFlows are collected here, and user actions only call view model methods, whose
 * results come back through those flows. PDF sharing is a round trip: when pdfFile becomes
 * non-null, the effect opens the system share chooser and then calls clearPdfFile. The report card
 * decodes the entity's JSON list columns leniently, so a list that fails to decode just shows no
 * rows.
 */
package com.bravitec.app.ui.report

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.bravitec.app.R
import com.bravitec.app.model.domain.CalendarEventSnapshot
import com.bravitec.app.model.domain.ExpenseSnapshot
import com.bravitec.app.model.domain.TodoSnapshot
import com.bravitec.app.model.entity.MiBaoReportEntity
import com.bravitec.app.ui.theme.OBColors
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.json.Json

@Composable
fun MiBaoScreen(navController: NavController, vm: MiBaoViewModel = hiltViewModel()) {
    val report by vm.latestReport.collectAsState()
    val isGenerating by vm.isGenerating.collectAsState()
    val pdfFile by vm.pdfFile.collectAsState()
    // Unlike the values above, these three stay as State objects and go to PeriodCardContent
    // unread, so this screen never reads their values during its own composition.
    val selectedPeriod = vm.selectedPeriod.collectAsState()
    val isPeriodLoading = vm.isPeriodLoading.collectAsState()
    val periodSummary = vm.periodSummary.collectAsState()
    val context = LocalContext.current

    // Each exported PDF is offered to the share sheet once through the app's FileProvider.
    LaunchedEffect(pdfFile) {
        // The effect is keyed on pdfFile, so it restarts for each new file. A null value means
        // there is nothing to share.
        val file = pdfFile ?: return@LaunchedEffect
        // The authority must match the FileProvider declared in the manifest, and the file must
        // lie under one of that provider's configured paths; otherwise getUriForFile throws
        // IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, "com.bravitec.app.fileprovider", file)
        // The read-grant flag lets the receiving app open the content URI without needing any
        // storage permission of its own.
        val send = Intent(Intent.ACTION_SEND).setType("application/pdf")
            .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(send, file.name))
        // Resetting pdfFile to null changes the effect key, so a later export triggers sharing
        // again even if it produces a file with the same path.
        vm.clearPdfFile()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.mibao_title), fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                }
            )
        }
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Disabling the button while isGenerating is true stops a second generation from
                // starting on repeated taps. The label switches to the generating text for the
                // same period.
                Button(
                    onClick = vm::generateReport,
                    enabled = !isGenerating,
                    colors = ButtonDefaults.buttonColors(containerColor = OBColors.Gold)
                ) {
                    Text(stringResource(if (isGenerating) R.string.mibao_generating_btn else R.string.mibao_refresh))
                }
                // Export stays disabled until a report exists, because it has nothing to render
                // before then.
                OutlinedButton(onClick = vm::exportPdf, enabled = report != null) { Text("📄 PDF") }
            }
            // Copying the report into a local is needed because a delegated property cannot be
            // smart-cast to non-null. With no report and no generation running, nothing is shown
            // above the period card.
            val r = report
            if (r != null) ReportCard(r)
            else if (isGenerating) Text(stringResource(R.string.mibao_generating))
            Card { PeriodCardContent(selectedPeriod, vm, isPeriodLoading, periodSummary) }
        }
    }
}

/**
 * ignoreUnknownKeys lets stored JSON that carries extra fields still decode into the snapshot
 * classes.
 */
private val reportJson = Json { ignoreUnknownKeys = true }

/**
 * T is reified so that decodeFromString can find the serializer for List<T> at each call site.
 * runCatching turns any failure, such as malformed text, into an empty list.
 */
private inline fun <reified T> decodeList(s: String): List<T> =
    runCatching { reportJson.decodeFromString<List<T>>(s) }.getOrDefault(emptyList())

@Composable
private fun ReportCard(r: MiBaoReportEntity) {
    // Times use the 24-hour pattern in the device locale and time zone. For example, an event
    // starting at 14:05 local time shows as "14:05".
    val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    Card {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The date is formatted in the device time zone, so the same stored millis can show a
            // different day after a time zone change.
            Text(
                "${stringResource(R.string.today_mibao)} · ${SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(r.date))}",
                fontWeight = FontWeight.Bold
            )
            Text(stringResource(R.string.mibao_health), fontWeight = FontWeight.SemiBold)
            // Each non-null metric becomes one piece, and the pieces are joined with two spaces.
            // For example, steps 8000 and sleep 7.26 give "👣 8000  😴 7.3 h". Heart rate is
            // truncated by toInt (72.9 shows as 72), and when all five metrics are null the line
            // shows "—".
            Text(
                listOfNotNull(
                    r.healthSteps?.let { "👣 $it" }, r.healthHeartRate?.let { "❤️ ${it.toInt()} bpm" },
                    r.healthSleepHours?.let { "😴 %.1f h".format(it) }, r.healthCalories?.let { "🔥 $it kcal" },
                    r.healthExerciseMinutes?.let { "🏃 $it min" }
                ).joinToString("  ").ifEmpty { "—" }
            )
            Text(stringResource(R.string.mibao_finance), fontWeight = FontWeight.SemiBold)
            // The total always shows two decimals (12.5 becomes "¥12.50"). format uses the default
            // locale, so the decimal separator can be a comma.
            Text("${stringResource(R.string.mibao_today_expense)}: ¥${"%.2f".format(r.todayExpenseTotal)}")
            // Each JSON column decodes independently, so one undecodable column empties only its
            // own rows.
            decodeList<ExpenseSnapshot>(r.expensesJson).forEach { Text("${it.icon} ${it.name} ¥${"%.2f".format(it.amount)}") }
            decodeList<CalendarEventSnapshot>(r.todayEventsJson).forEach { Text("📅 ${timeFormat.format(Date(it.startTime))} ${it.title}") }
            decodeList<TodoSnapshot>(r.urgentTodosJson).forEach { Text("⚠️ ${it.title}") }
            decodeList<TodoSnapshot>(r.completedTodosJson).forEach { Text("✅ ${it.title}") }
            Text("${stringResource(R.string.mibao_conversation)}: ${r.conversationCount}", fontWeight = FontWeight.SemiBold)
            Text(stringResource(R.string.mibao_daily_summary), fontWeight = FontWeight.SemiBold)
            // When conversationSummary is null, a fixed placeholder string is shown instead.
            Text(r.conversationSummary ?: stringResource(R.string.mibao_no_summary))
        }
    }
}

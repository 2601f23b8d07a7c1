/*
 * Renders the period-report card, where the user picks a week, month or year report and reads the
 * generated summary. Clicking a chip calls the view model's generatePeriodSummary with that
 * period. The three State parameters decide which chip is highlighted, whether the chips can be
 * clicked, and whether a spinner or the summary text is shown.
 */
package com.bravitec.app.ui.report

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.bravitec.app.service.report.MiBaoService
import com.bravitec.app.ui.theme.OBColors

/** 周期报告对应的 UI 内容。 */
@Composable
internal fun ColumnScope.PeriodCardContent(
    selectedPeriod: State<MiBaoService.ReportPeriod?>,
    vm: MiBaoViewModel,
    isPeriodLoading: State<Boolean>,
    periodSummary: State<String?>,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Text("📈 周期报告", fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
        Spacer(Modifier.height(10.dp))

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each pair maps a period to its chip label. A chip is marked selected only when its
            // period equals selectedPeriod, so a null selection highlights no chip. All chips are
            // disabled while isPeriodLoading is true, so no other period can be requested while
            // one is generating.
            listOf(
                MiBaoService.ReportPeriod.WEEK to "周报",
                MiBaoService.ReportPeriod.MONTH to "月报",
                MiBaoService.ReportPeriod.YEAR to "年报",
            ).forEach { (period, label) ->
                FilterChip(
                    selected = selectedPeriod.value == period,
                    onClick = { vm.generatePeriodSummary(period) },
                    label = { Text(label, fontSize = 13.sp) },
                    enabled = !isPeriodLoading.value,
                )
            }
        }

        // The spinner row is shown only while isPeriodLoading is true.
        if (isPeriodLoading.value) {
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), color = OBColors.Gold, strokeWidth = 2.dp)
                Text("AI 正在生成...", fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }

        // A null summary shows nothing. A non-null summary is hidden while loading, so the spinner
        // takes its place on screen until loading turns false.
        periodSummary.value?.let { summary ->
            if (!isPeriodLoading.value) {
                Spacer(Modifier.height(12.dp))
                Text(
                    text = summary,
                    fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    lineHeight = 20.sp,
                )
            }
        }
    }
}

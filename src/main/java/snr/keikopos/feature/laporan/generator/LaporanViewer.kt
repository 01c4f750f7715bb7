/*
 * Renders report data and hosts period-driven reports. LaporanPeriode keeps two date fields that
 * start at the first of this month and today. On TAMPILKAN it runs muat with the trimmed texts and
 * stores the result. LaporanViewer then draws either the flat table or, when groups exist, each
 * group's block. Every cell is a fixed-width text, so columns line up across rows by position
 * only.
 */
package snr.keikopos.feature.laporan.generator

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import kotlinx.coroutines.launch
import snr.keikopos.global.CommonTopAppBar

@Composable
private fun BarisTabel(sel: List<String>, tebal: Boolean = false) = Row {
    sel.forEach {
        // Each cell is 140 dp wide whatever its content, so a table with many columns relies on
        // the viewer's horizontal scroll.
        Text(it, Modifier.width(140.dp).padding(4.dp), fontWeight = if (tebal) FontWeight.Bold else FontWeight.Normal,
            style = MaterialTheme.typography.bodySmall)
    }
}

/** Shows a report: its title and subtitle, then its table, or its groups each with head lines, table and footer. */
@Composable
fun LaporanViewer(data: ListReportData, modifier: Modifier = Modifier) {
    // Applying both scroll modifiers to one column lets a table wider and taller than the screen
    // be panned in both directions.
    Column(modifier.verticalScroll(rememberScrollState()).horizontalScroll(rememberScrollState()).padding(8.dp)) {
        Text(data.judul, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Text(data.subtitle, style = MaterialTheme.typography.bodySmall)
        // When groups exist, headers and rows are not drawn at all; only the groups are.
        if (data.groups.isEmpty()) {
            BarisTabel(data.headers, tebal = true)
            // In flat mode with no rows, the bold header row still shows, with this message below
            // it.
            if (data.rows.isEmpty()) Text("Tidak ada data.", Modifier.padding(4.dp))
            data.rows.forEach { BarisTabel(it) }
        } else data.groups.forEach { g ->
            HorizontalDivider(Modifier.padding(vertical = 4.dp))
            g.headData.forEach { Text(it, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium) }
            BarisTabel(g.detailHeaders, tebal = true)
            g.detailRows.forEach { BarisTabel(it) }
            // Groups built without a footer, such as those from toGroupedReport, get no footer
            // row.
            if (g.footerData.isNotEmpty()) BarisTabel(g.footerData, tebal = true)
        }
    }
}

/**
 * A report over a period (the current month at first): the dates, "Tampilkan" that builds it with
 * [muat], and the viewer; [filter] adds the report's own choices.
 */
@Composable
fun LaporanPeriode(
    judul: String,
    onBack: () -> Unit,
    filter: @Composable () -> Unit = {},
    muat: suspend (dari: String, sampai: String) -> ListReportData,
) {
    val scope = rememberCoroutineScope()
    // The dates are ISO yyyy-MM-dd text from LocalDate.toString and are passed on as typed;
    // nothing here parses or checks them.
    var dari by remember { mutableStateOf(LocalDate.now().withDayOfMonth(1).toString()) }
    var sampai by remember { mutableStateOf(LocalDate.now().toString()) }
    var data by remember { mutableStateOf<ListReportData?>(null) }
    Column(Modifier.fillMaxSize()) {
        CommonTopAppBar(judul, "Laporan", onBack)
        Row(Modifier.padding(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(dari, { dari = it }, Modifier.width(160.dp), label = { Text("Dari") }, singleLine = true)
            OutlinedTextField(sampai, { sampai = it }, Modifier.width(160.dp), label = { Text("Sampai") }, singleLine = true)
            filter()
            // Each click launches a separate load, and every load that finishes overwrites data,
            // so the last one to complete is shown.
            Button({ scope.launch { data = muat(dari.trim(), sampai.trim()) } }) { Text("TAMPILKAN") }
        }
        // Nothing below the controls shows until the first load has completed.
        data?.let { LaporanViewer(it, Modifier.weight(1f)) }
    }
}

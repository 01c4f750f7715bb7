/*
 * Shows the partner guarantee money report for a period, with a free-text status filter beside the
 * period controls. LaporanPeriode hands the chosen dari and sampai to the last lambda, which
 * builds the report on the IO dispatcher using the trimmed status and the production labels.
 */
package snr.keikopos.feature.laporan.produksi

import androidx.compose.foundation.layout.width
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.feature.laporan.generator.LaporanPeriode
import snr.keikopos.feature.produksi.LocalProductionLabels

/** The partner guarantee report over a period, with its status filter (blank: every status). */
@Composable
fun LaporanJaminanRekananScreen(onBack: () -> Unit) {
    // Read here because a composition local can only be read during composition, not inside the IO
    // lambda.
    val labels = LocalProductionLabels.current
    // Kept as typed and trimmed only when the report is built, so a status that is only spaces is
    // sent as blank.
    var status by remember { mutableStateOf("") }
    LaporanPeriode("Uang Jaminan Rekanan", onBack, filter = {
        OutlinedTextField(status, { status = it }, Modifier.width(200.dp), label = { Text("Status") }, singleLine = true)
    }) { dari, sampai -> withContext(Dispatchers.IO) { buildLaporanJaminanRekanan(dari, sampai, status.trim(), labels) } }
}

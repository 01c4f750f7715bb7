/*
 * Lays out the sync's force actions as buttons and shows BackgroundSyncManager's current progress
 * and its last force-sync report. Both values are collected from the manager's state flows, so the
 * panel recomposes whenever the manager updates them. Each button calls its manager function
 * directly, and nothing here disables the buttons while a run is under way.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.services.BackgroundSyncManager

/** The operator's force actions of the sync, with the labels they carry. */
private val AKSI_PAKSA = listOf(
    "Download Sekarang (Master Data)" to BackgroundSyncManager::forcePullAllMasterData,
    "Download Sekarang (Transaksi)" to BackgroundSyncManager::forcePullTransactions,
    "Upload Sekarang (Transaksi)" to BackgroundSyncManager::forcePushTransactions,
    "Kirim Ulang Transaksi" to BackgroundSyncManager::forceResendMissingTransactions,
    "Upload Sekarang (Master Data)" to BackgroundSyncManager::forcePushMasterData,
)

/** The force-sync buttons of the settings, the progress of the run under way and the report of the last. */
@Composable
fun PanelPaksaSinkron() {
    // collectAsState follows the flow while the panel is composed and stops when it leaves.
    val progres by BackgroundSyncManager.syncProgress.collectAsState()
    val laporan by BackgroundSyncManager.forceSyncReport.collectAsState()
    Column(Modifier.padding(horizontal = 8.dp)) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // FlowRow wraps buttons onto further lines when the width runs out; they appear in
            // AKSI_PAKSA's order.
            AKSI_PAKSA.forEach { (label, aksi) -> OutlinedButton({ aksi() }) { Text(label) } }
        }
        // An empty langkah hides the line; otherwise it reads as the step name with done over
        // total, e.g. "X: 3/10".
        if (progres.langkah.isNotEmpty()) Text("${progres.langkah}: ${progres.selesai}/${progres.total}")
        // The report stays on screen until the manager replaces it; a success uses the primary
        // colour, a failure the error colour.
        laporan?.let { r ->
            Text("${r.action}: ${r.message}", color = if (r.success) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error)
            // Each errorLog entry gets its own line, under the message.
            r.errorLog.forEach { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}

/*
 * Builds one status line from session, sync and device values passed in by the caller, and shows
 * it after the company and location labels in a single row. The component reads no shared state
 * itself; even the free message arrives as statusText. Only the company name is interactive,
 * through onPilihTenant.
 */
package snr.keikopos.global.desktop

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * The status bar at the bottom of the desktop shell: company (a click picks another tenant),
 * location, connection, sync and device state, user, licence and version. compact leaves out the
 * device diagnosis.
 */
@Composable
fun DesktopStatusBar(
    perusahaanName: String,
    lokasiNama: String,
    modeKoneksi: String,
    sumberData: String,
    modifier: Modifier = Modifier,
    statusText: String,
    unsynced: Int,
    pendingLocal: Int,
    peranSesi: String,
    statusBaca: String,
    statusServer: String,
    waktuTarikTerakhir: String,
    waktuKirimTerakhir: String,
    terminalNama: String?,
    userName: String,
    levelSesi: String,
    masaAktifSesi: String,
    appVersion: String,
    compact: Boolean,
    onPilihTenant: () -> Unit,
) {
    // Segment order is fixed: connection first and the free statusText last, so truncation removes
    // the trailing segments first.
    val bagian = buildList {
        add("$modeKoneksi ($sumberData)")
        // For example, unsynced = 3 gives "3 Pending". Zero or a negative count gives
        // "Tersinkron".
        add(if (unsynced > 0) "$unsynced Pending" else "Tersinkron")
        // compact mode leaves out these six diagnostic segments; the other segments still appear.
        if (!compact) {
            add("Stok pending $pendingLocal")
            add("Peran $peranSesi")
            add("Baca $statusBaca")
            add("Server $statusServer")
            add("Tarik $waktuTarikTerakhir")
            add("Kirim $waktuKirimTerakhir")
        }
        // A null terminal adds no segment, but an empty name still adds "Terminal ".
        terminalNama?.let { add("Terminal $it") }
        // For example, user "ani" at level "Admin" gives "ani (Admin)". A blank user name drops
        // the level segment as well.
        if (userName.isNotBlank()) add(if (levelSesi.isNotBlank()) "$userName ($levelSesi)" else userName)
        if (masaAktifSesi.isNotBlank()) add("Masa aktif $masaAktifSesi")
        // The version is always shown, prefixed with "v".
        add("v$appVersion")
        // A blank message adds no segment.
        if (statusText.isNotBlank()) add(statusText)
    }
    Row(
        modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surfaceVariant).padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The company name is the only clickable part of the bar.
        Text(perusahaanName, Modifier.clickable(onClick = onPilihTenant), style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.primary)
        Text(lokasiNama, style = MaterialTheme.typography.labelMedium)
        // All segments are joined with "  |  " into one line, and whatever overflows is cut with
        // an ellipsis.
        Text(bagian.joinToString("  |  "), style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

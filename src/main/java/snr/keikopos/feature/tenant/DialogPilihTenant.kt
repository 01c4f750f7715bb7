/*
 * Renders the tenant picker as an alert dialog whose whole state comes from the caller: the tenant
 * list, the switch or download under way, a progress text, a download fraction and an error. Each
 * row shows no button for the active tenant, a download button when the tenant has no data on this
 * PC, and a switch button otherwise. The buttons only hand the chosen email to the callbacks, and
 * the caller decides what follows.
 */
package snr.keikopos.feature.tenant

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Picks the tenant to switch to. A tenant whose data is not on this PC offers its download first.
 */
@Composable
fun DialogPilihTenant(
    tenant: List<TenantPilihan>,
    sedangPindah: String?,
    galat: String?,
    onPilih: (String) -> Unit,
    onTutup: () -> Unit,
    onMuatUlangDaftar: () -> Unit,
    progres: String?,
    unduhEmail: String?,
    unduhPersen: Float?,
    onUnduhKonfirmasi: (String) -> Unit,
) {
    AlertDialog(
        onDismissRequest = onTutup,
        title = { Text("Pilih Tenant") },
        text = {
            Column {
                // The empty message does not end the column: the progress, download and error
                // lines below can still show.
                if (tenant.isEmpty()) Text("Belum ada tenant lain di PC ini.")
                tenant.forEach { t ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f) gives the email all the width the button leaves, so the
                        // button stays at the right edge.
                        Text(t.email + if (t.aktif) " (aktif)" else "", Modifier.weight(1f))
                        Spacer(Modifier.width(8.dp))
                        // aktif is tested first, so the active tenant never gets a button, even
                        // when adaLokal is false.
                        when {
                            t.aktif -> {}
                            // While any download runs (unduhEmail not null), every Unduh button is
                            // disabled, not just this row's; Pindah buttons are likewise disabled
                            // while sedangPindah is set.
                            !t.adaLokal -> TextButton(onClick = { onUnduhKonfirmasi(t.email) }, enabled = unduhEmail == null) { Text("Unduh") }
                            else -> TextButton(onClick = { onPilih(t.email) }, enabled = sedangPindah == null) { Text("Pindah") }
                        }
                    }
                }
                progres?.let { Text(it) }
                if (unduhEmail != null) {
                    Text("Mengunduh $unduhEmail")
                    // The bar takes a fraction from 0f to 1f, so 42% must arrive as 0.42f; with no
                    // fraction only the label shows.
                    unduhPersen?.let { LinearProgressIndicator(progress = { it }, modifier = Modifier.fillMaxWidth()) }
                }
                // Drawn last and in the theme's error colour, so the error sits under any
                // progress.
                galat?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = { TextButton(onClick = onTutup) { Text("Tutup") } },
        dismissButton = { TextButton(onClick = onMuatUlangDaftar) { Text("Muat ulang") } },
    )
}

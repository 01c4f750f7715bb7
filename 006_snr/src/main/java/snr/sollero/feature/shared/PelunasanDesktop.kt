package snr.sollero.feature.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import snr.sollero.global.BadgeBox
import snr.sollero.global.DesktopMetrics
import snr.sollero.global.formatCurrency
import snr.sollero.global.formatDateTimeString

// This file holds one part of the desktop settlement screen: the composable that
// lays out the details of a child settlement, such as its document, dates, totals,
// remaining balance and bank information.
@Composable
private fun RincianPelunasanAnak(
    dokumenNo: String?, namaPihak: String?,
    judulDokumen: String, judulKosongDokumen: String, punyaTautanDokumen: Boolean,
    tanggalDokumen: String?, jatuhTempo: String?,
    total: Double?, sisa: Double?,
    bank: String?, noBG: String?,
) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = DesktopMetrics.cellPadX, vertical = DesktopMetrics.chkGap),
        verticalArrangement = Arrangement.spacedBy(DesktopMetrics.chkGap),
        horizontalAlignment = Alignment.Start,
    ) {
        // With no document number, the badges are skipped and only one line shows. If a linked
        // document is expected, the empty-state title appears in the error colour. Otherwise a
        // muted hint marks the document as optional.
        if (dokumenNo.isNullOrBlank()) {
            Text(
                if (punyaTautanDokumen) judulKosongDokumen
                else "Pelunasan tanpa $judulDokumen (opsional)",
                color = if (punyaTautanDokumen) MaterialTheme.colorScheme.error
                else MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = DesktopMetrics.fsUi,
            )
        } else {
            // The party name and its " · " separator are appended only when the name is not blank,
            // so no separator is left dangling.
            Text(
                "$judulDokumen asal — $dokumenNo${if (namaPihak.isNullOrBlank()) "" else " · $namaPihak"}",
                color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = DesktopMetrics.fsLabel,
                fontWeight = FontWeight.SemiBold,
            )
            // Each badge appears only when its value is present, so this row can render empty when
            // every field is null or blank.
            Row(
                horizontalArrangement = Arrangement.spacedBy(DesktopMetrics.chkGap),
                verticalAlignment = Alignment.Top,
            ) {
                // Lencana tanggal dokumen asal.
                if (!tanggalDokumen.isNullOrBlank())
                    BadgeBox("Tanggal: ${formatDateTimeString(tanggalDokumen)}",
                        MaterialTheme.colorScheme.primary,
                        keterangan = "Tanggal $judulDokumen asal")
                // Lencana jatuh tempo dokumen asal.
                if (!jatuhTempo.isNullOrBlank())
                    BadgeBox("Jatuh Tempo: ${formatDateTimeString(jatuhTempo)}",
                        MaterialTheme.colorScheme.error,
                        keterangan = "Jatuh tempo $judulDokumen asal")
                // Lencana nilai total dokumen asal.
                if (total != null)
                    BadgeBox("Total: ${formatCurrency(total)}", MaterialTheme.colorScheme.secondary,
                        keterangan = "Total nilai $judulDokumen asal")
                // Lencana nilai sisa: sisa > 0 → error, selain itu → secondary.
                if (sisa != null) {
                    // Only a strictly positive balance is flagged. For example, 1500.0 shows in
                    // the error colour, while 0.0 or a negative overpayment shows as secondary.
                    val warnaSisa =
                        if (sisa > 0) MaterialTheme.colorScheme.error
                        else MaterialTheme.colorScheme.secondary
                    BadgeBox("Sisa: ${formatCurrency(sisa)}", warnaSisa,
                        keterangan = "Sisa setelah transaksi ini")
                }
                // Ciri khas transfer/BG pada data asal.
                if (!bank.isNullOrBlank()) BadgeBox("Bank: $bank",
                    MaterialTheme.colorScheme.secondary, keterangan = "Bank pembayaran non-tunai")
                // The bank and giro number badges are independent, so either, both or neither can
                // appear.
                if (!noBG.isNullOrBlank()) BadgeBox("BG: $noBG",
                    MaterialTheme.colorScheme.secondary, keterangan = "Nomor bilyet giro")
            }
        }
    }
}

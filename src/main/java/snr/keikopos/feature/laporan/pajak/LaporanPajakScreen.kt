/*
 * Edits the tax report profile and shows a live count of readiness checks. The PKP flag comes from
 * the session's company. A one-time effect reads this month's sales and the return history to
 * learn whether there are sales and which kinds of return exist this month. These results and the
 * profile feed hitungTotalRencana. The profile is changed by copying: through the two chips, the
 * UMKM box and, in monthly mode, nine attachment boxes.
 */
package snr.keikopos.feature.laporan.pajak

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import snr.keikopos.LocalSessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.global.CommonTopAppBar

/**
 * The tax report's profile (monthly or annual, final UMKM, the extra sheets) and the number of
 * checks the report will make; a PKP company, sales in the month and each kind of return in it
 * (sales, purchase) add theirs.
 */
@Composable
fun LaporanPajakScreen(onBack: () -> Unit) {
    // Only pkp == 1 counts as PKP; a missing company or any other value does not.
    val pkp = LocalSessionManager.current.currentPerusahaan?.pkp == 1
    var profil by remember { mutableStateOf(ProfilPajak()) }
    var adaPerHari by remember { mutableStateOf(false) }
    var adaRetur by remember { mutableStateOf(emptyList<String>()) }
    // The effect is keyed on Unit, so it runs once when the screen enters composition; sales or
    // returns saved while it stays open do not change the count.
    LaunchedEffect(Unit) {
        val bulan = LocalDate.now().withDayOfMonth(1)
        // The month runs from the 1st to the day before the next month's 1st, so LocalDate handles
        // each month's length.
        adaPerHari = DatabaseHelper.getDatabase().laporanDao().jual(bulan.toString(), bulan.plusMonths(1).minusDays(1).toString()).isNotEmpty()
        // A return belongs to this month when its tanggal starts with the "yyyy-MM" prefix of the
        // month's ISO date; returns with isDeleted other than 0 are ignored.
        adaRetur = listOf("JUAL", "BELI").filter { j -> DatabaseHelper.getDatabase().returDao().selectRiwayat(j).any { it.isDeleted == 0 && it.tanggal.startsWith(bulan.toString().take(7)) } }
    }
    // Centang is a local composable. It stores whatever option value ubah returns into
    // profil.opsi, so each box only has to name the one field it flips.
    @Composable
    fun Centang(label: String, nilai: Boolean, ubah: (Boolean) -> OpsiLampiranPajak) = Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(nilai, { profil = profil.copy(opsi = ubah(it)) })
        Text(label)
    }
    Column(Modifier.fillMaxSize()) {
        CommonTopAppBar("Laporan Pajak", "SPT Masa & SPT Tahunan", onBack)
        Column(Modifier.verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(profil.masa, { profil = profil.copy(masa = true) }, { Text("Bulanan (SPT Masa)") })
                FilterChip(!profil.masa, { profil = profil.copy(masa = false) }, { Text("Tahunan (SPT Tahunan)") })
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(profil.finalUmkm, { profil = profil.copy(finalUmkm = it) })
                Text("PPh Final UMKM")
            }
            // The attachment boxes show only in monthly mode; switching to annual hides them but
            // keeps their values in profil.opsi.
            if (profil.masa) {
                val o = profil.opsi
                Centang("Biaya Operasional", o.biayaOperasional) { o.copy(biayaOperasional = it) }
                Centang("Biaya Produksi", o.biayaProduksi) { o.copy(biayaProduksi = it) }
                Centang("Penerimaan Piutang", o.penerimaanPiutang) { o.copy(penerimaanPiutang = it) }
                Centang("Pembayaran Hutang", o.pembayaranHutang) { o.copy(pembayaranHutang = it) }
                Centang("Daftar Saldo Piutang", o.saldoPiutang) { o.copy(saldoPiutang = it) }
                Centang("Daftar Saldo Hutang", o.saldoHutang) { o.copy(saldoHutang = it) }
                Centang("Hutang Expedisi", o.hutangExpedisi) { o.copy(hutangExpedisi = it) }
                Centang("Laba Rugi", o.labaRugi) { o.copy(labaRugi = it) }
                Centang("Neraca", o.neraca) { o.copy(neraca = it) }
            }
            // The total is recomputed on every recomposition, so any chip or box change, and the
            // effect's results, update it at once.
            Text(
                "Total cek kesiapan: ${hitungTotalRencana(profil, pkp, adaPerHari, adaReturJual = "JUAL" in adaRetur, adaReturBeli = "BELI" in adaRetur)}",
                style = MaterialTheme.typography.titleMedium,
            )
        }
    }
}

/*
 * Builds the void log report for a period. It reads the voided sales between dari and sampai from
 * laporanDao and turns each into six text columns. VoidLogScreen gives laporanVoid to
 * LaporanPeriode as its loader.
 */
package snr.keikopos.feature.laporan.voidlog

import androidx.compose.runtime.Composable
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.laporan.generator.ListReportData
import snr.keikopos.feature.laporan.generator.LaporanPeriode
import snr.keikopos.feature.laporan.generator.formatReportNumber

/** The sales voided in a period, with their reason. */
suspend fun laporanVoid(dari: String, sampai: String) = ListReportData(
    "LOG VOID", "Periode: $dari s/d $sampai",
    listOf("Tanggal", "No. Nota", "Customer", "Kasir", "Total", "Alasan"),
    DatabaseHelper.getDatabase().laporanDao().jualVoid(dari, sampai).map {
        // A blank customer name falls back to the customer field, and a missing cashier or reason
        // becomes empty text.
        listOf(it.tanggal, it.noTrx, it.namaCustomer.ifBlank { it.customer }, it.kasir.orEmpty(), formatReportNumber(it.grandTotal), it.alasanVoid.orEmpty())
    },
)

@Composable
fun VoidLogScreen(onClose: () -> Unit) = LaporanPeriode("Log Void", onClose, muat = ::laporanVoid)

/*
 * Builds the discount report for a period and shows it through the shared period screen, which
 * calls laporanDiskon with the two date texts the user typed.
 */
package snr.keikopos.feature.laporan.diskoverride

import androidx.compose.runtime.Composable
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.laporan.generator.ListReportData
import snr.keikopos.feature.laporan.generator.LaporanPeriode
import snr.keikopos.feature.laporan.generator.formatReportNumber

/** The sale lines given a discount in a period: the price, the discount and what was charged. */
suspend fun laporanDiskon(dari: String, sampai: String) = ListReportData(
    "DISKON OVERRIDE", "Periode: $dari s/d $sampai",
    listOf("No. Nota", "Kode", "Nama Barang", "Qty", "Harga", "Diskon", "Subtotal"),
    DatabaseHelper.getDatabase().laporanDao().jualDiskon(dari, sampai).map {
        // When subDiscount is null, the discount is the per-unit discount times qty, and the
        // charged column subtracts that from subTotal. Example: discount 500, qty 3 and subTotal
        // 30000 give 1500 and 28500. Missing numbers count as 0.
        listOf(
            it.noTrx, it.kodeBarang.orEmpty(), it.namaBarang.orEmpty(), formatReportNumber(it.qty ?: 0.0),
            formatReportNumber(it.harga ?: 0.0), formatReportNumber(it.subDiscount ?: ((it.discount ?: 0.0) * (it.qty ?: 0.0))),
            formatReportNumber((it.subTotal ?: 0.0) - (it.subDiscount ?: ((it.discount ?: 0.0) * (it.qty ?: 0.0)))),
        )
    },
)

@Composable
fun DiskonOverrideScreen(onClose: () -> Unit) = LaporanPeriode("Diskon Override", onClose, muat = ::laporanDiskon)

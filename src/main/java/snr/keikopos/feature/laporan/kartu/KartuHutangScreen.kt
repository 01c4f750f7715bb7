/*
 * Builds each supplier's debt card. Purchases with an unpaid remainder become credit entries and
 * debt payments become debit entries, both keyed by supplier name. susunKartuMutasi then lays out
 * the period with credit increasing the balance.
 */
package snr.keikopos.feature.laporan.kartu

import androidx.compose.runtime.Composable
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.laporan.generator.ListReportData
import snr.keikopos.feature.laporan.generator.LaporanPeriode
import snr.keikopos.feature.laporan.generator.formatReportNumber

/**
 * The debt card of each supplier: what a purchase left unpaid adds to the debt, a debt payment
 * takes it off.
 */
suspend fun laporanKartuHutang(dari: String, sampai: String): ListReportData {
    val dao = DatabaseHelper.getDatabase().laporanDao()
    // The unpaid remainder is the total minus cash minus non-cash. For example, total 1,000,000
    // with tunai 400,000 and nonTunai 100,000 adds 500,000 to the debt. Fully paid purchases are
    // dropped.
    val beli = dao.beli().filter { (it.total ?: 0.0) - it.tunai - it.nonTunai > 0.0 }.map {
        (it.namaSupplier ?: it.supplier.orEmpty()) to MutasiKartu(it.tanggal.orEmpty(), it.noTrx.orEmpty(), "Pembelian", 0.0, (it.total ?: 0.0) - it.tunai - it.nonTunai)
    }
    val bayar = dao.bayarHutang().map {
        (it.namaSupplier ?: it.supplier.orEmpty()) to MutasiKartu(it.tanggal.orEmpty(), it.noTrx.orEmpty(), it.keterangan ?: "Pembayaran hutang", it.bayar ?: 0.0, 0.0)
    }
    // Movements are grouped by display name (namaSupplier, else the supplier code), and
    // toSortedMap orders the cards alphabetically by that name.
    val perSupplier = (beli + bayar).groupBy({ it.first }, { it.second }).toSortedMap().map { (nama, mutasi) -> MutasiLawan(nama, mutasi) }
    return susunKartuMutasi("KARTU HUTANG", perSupplier, dari, sampai, "Supplier", "Bayar", "Hutang", ::formatReportNumber, kreditMenambahSaldo = true)
}

@Composable
fun KartuHutangScreen(onBack: () -> Unit) = LaporanPeriode("Kartu Hutang", onBack, muat = ::laporanKartuHutang)

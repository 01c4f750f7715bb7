package snr.keikopos.feature.laporan.ppn

import androidx.compose.runtime.Composable
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.laporan.generator.ListReportData
import snr.keikopos.feature.laporan.generator.LaporanPeriode
import snr.keikopos.feature.laporan.generator.formatReportNumber

/** Output tax (of the sales) or input tax (of the purchases). */
enum class PpnReportType(val judul: String) { KELUARAN("PPN Keluaran"), MASUKAN("PPN Masukan") }

/** The sales or purchases of a period that carry PPN, with their DPP and PPN, and the totals. */
suspend fun laporanPpn(type: PpnReportType, dari: String, sampai: String): ListReportData {
    val dao = DatabaseHelper.getDatabase().laporanDao()
    // date, number, party, DPP, PPN, total
    val baris: List<List<Any>> = when (type) {
        PpnReportType.KELUARAN -> dao.jual(dari, sampai).filter { it.ppn > 0.0 }
            .map { listOf(it.tanggal, it.noTrx, it.namaCustomer.ifBlank { it.customer }, it.dpp, it.ppn, it.grandTotal) }
        PpnReportType.MASUKAN -> dao.beliPeriode(dari, sampai).filter { it.ppn > 0.0 }
            .map { listOf(it.tanggal.orEmpty(), it.noTrx.orEmpty(), it.namaSupplier ?: it.supplier.orEmpty(), it.dpp, it.ppn, it.total ?: 0.0) }
    }
    fun teks(r: List<Any>) = r.map { if (it is Double) formatReportNumber(it) else it.toString() }
    val total = listOf("TOTAL", "", "", baris.sumOf { it[3] as Double }, baris.sumOf { it[4] as Double }, baris.sumOf { it[5] as Double })
    return ListReportData(
        type.judul.uppercase(), "Periode: $dari s/d $sampai",
        listOf("Tanggal", "No. Nota", if (type == PpnReportType.KELUARAN) "Customer" else "Supplier", "DPP", "PPN", "Total"),
        baris.map(::teks) + listOf(teks(total)),
    )
}

@Composable
fun PpnReportScreen(type: PpnReportType, onClose: () -> Unit) =
    LaporanPeriode(type.judul, onClose) { dari, sampai -> laporanPpn(type, dari, sampai) }

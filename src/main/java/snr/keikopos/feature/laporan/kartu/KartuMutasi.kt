/*
 * Builds a counterparty ledger-card report: each counterparty's entries are copied into the shared
 * models, susunKartuMutasiShared lays out the headers and rows, and the result is wrapped as one
 * flat report that is then grouped by the counterparty column.
 */
package snr.keikopos.feature.laporan.kartu

import snr.keikopos.feature.laporan.generator.ListReportData
import snr.keikopos.feature.laporan.generator.hoistConstantColumns
import snr.keikopos.feature.laporan.generator.toGroupedReport
import snr.keikopos.shared.kartu.MutasiKartuShared
import snr.keikopos.shared.kartu.MutasiLawanShared
import snr.keikopos.shared.kartu.susunKartuMutasiShared

// Petakan mutasi per lawan ke model shared, susun kartunya, lalu kelompokkan
// laporan per kolom lawan.
fun susunKartuMutasi(
    judul: String, mutasiPerLawan: List<MutasiLawan>, dari: String, sampai: String,
    kolomLawan: String, labelDebit: String, labelKredit: String, fmt: (Double) -> String,
    kreditMenambahSaldo: Boolean = false, tanggalSaldoAwal: String = ""
): ListReportData {
    val blok = mutasiPerLawan.map {
        // Arguments are positional, so their order must match the shared constructors;
        // saldoAwalTerkunci is carried over unchanged.
        MutasiLawanShared(it.nama, it.mutasi.map { m -> MutasiKartuShared(m.tanggal, m.noTrx, m.keterangan, m.debit, m.kredit) }, it.saldoAwalTerkunci)
    }
    val r = susunKartuMutasiShared(blok, dari, sampai, kolomLawan, labelDebit, labelKredit, fmt, kreditMenambahSaldo, tanggalSaldoAwal)
    // With dari = A and sampai = B, the subtitle reads "Periode: A s/d B".
    val datar = ListReportData(judul, "Periode: $dari s/d $sampai", r.headers, r.rows)
    // Constant columns are hoisted on the flat table before grouping, and the grouping key is the
    // same kolomLawan name given to susunKartuMutasiShared.
    return datar.hoistConstantColumns().toGroupedReport(listOf(kolomLawan))
}

package snr.keikopos.shared.kartu

/** One movement of a ledger card. */
data class MutasiKartuShared(val tanggal: String, val noTrx: String, val keterangan: String, val debit: Double, val kredit: Double)

/** The movements of one counterparty; saldoAwalTerkunci, when set, is its opening balance as stored. */
data class MutasiLawanShared(val nama: String, val mutasi: List<MutasiKartuShared>, val saldoAwalTerkunci: Double?)

class KartuMutasiShared(val headers: List<String>, val rows: List<List<String>>)

/**
 * A ledger card per counterparty: the opening balance (stored, else the movements before [dari]),
 * the movements from [dari] to [sampai] (dates compared by their first ten characters) with the
 * running balance, and the closing balance. The balance grows with the debit, or with the credit
 * when [kreditMenambahSaldo].
 */
fun susunKartuMutasiShared(
    blok: List<MutasiLawanShared>, dari: String, sampai: String, kolomLawan: String,
    labelDebit: String, labelKredit: String, fmt: (Double) -> String,
    kreditMenambahSaldo: Boolean, tanggalSaldoAwal: String,
): KartuMutasiShared {
    val headers = listOf(kolomLawan, "Tanggal", "No. Transaksi", "Keterangan", labelDebit, labelKredit, "Saldo")
    val rows = mutableListOf<List<String>>()
    fun efek(m: MutasiKartuShared) = if (kreditMenambahSaldo) m.kredit - m.debit else m.debit - m.kredit
    for (b in blok) {
        val urut = b.mutasi.sortedBy { it.tanggal }
        val sebelum = urut.filter { dari.isNotEmpty() && it.tanggal.take(10) < dari }
        val dalam = urut.filter { (dari.isEmpty() || it.tanggal.take(10) >= dari) && (sampai.isEmpty() || it.tanggal.take(10) <= sampai) }
        var saldo = b.saldoAwalTerkunci ?: sebelum.sumOf { efek(it) }
        rows += listOf(b.nama, tanggalSaldoAwal.ifEmpty { dari }, "", "SALDO AWAL", "", "", fmt(saldo))
        for (m in dalam) {
            saldo += efek(m)
            rows += listOf(b.nama, m.tanggal.take(10), m.noTrx, m.keterangan, fmt(m.debit), fmt(m.kredit), fmt(saldo))
        }
        rows += listOf(b.nama, sampai, "", "SALDO AKHIR", fmt(dalam.sumOf { it.debit }), fmt(dalam.sumOf { it.kredit }), fmt(saldo))
    }
    return KartuMutasiShared(headers, rows)
}

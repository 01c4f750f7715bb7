package snr.keikopos.feature.laporan.kartu

/** One movement on a counterparty's card. */
data class MutasiKartu(val tanggal: String, val noTrx: String, val keterangan: String, val debit: Double, val kredit: Double)

/** A counterparty (supplier, customer) with its movements; saldoAwalTerkunci is a stored opening balance. */
data class MutasiLawan(val nama: String, val mutasi: List<MutasiKartu>, val saldoAwalTerkunci: Double? = null)

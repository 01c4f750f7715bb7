package snr.keikopos.feature.akuntansi.jurnal

/** Satu baris jurnal Penyesuaian Stok. */
data class BarisPenyesuaianStok(
    val akun: String,
    val debet: Double,
    val kredit: Double,
    val keterangan: String,
)

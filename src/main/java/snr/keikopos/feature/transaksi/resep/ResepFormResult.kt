package snr.keikopos.feature.transaksi.resep

import snr.keikopos.db.entities.ResepDetailEntity

/** What the resep sheet hands to the sale: the prescription and the items served now. */
data class ResepFormResult(
    val noResep: String,
    val namaDokter: String,
    val sipDokter: String,
    val namaPasien: String,
    val umurPasien: String,
    val iter: Int,
    val maxIter: Int,
    val details: List<ResepDetailEntity>,
)

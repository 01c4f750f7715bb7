package snr.keikopos.models

/** A sale invoice, with what is left to pay on it (sisaFaktur) and its due date (jTempo). */
data class JualHeadModel(
    val id: String,
    val noTrx: String? = null,
    val tanggal: String? = null,
    val total: Double? = null,
    val sisaFaktur: Double? = null,
    val jTempo: String? = null,
)

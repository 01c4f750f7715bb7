package snr.keikopos.db.entities

/**
 * One line of a purchase invoice, at its cost price hpp; discount is an amount per unit. The
 * invoice tables come with the transactions; the lines of a returned invoice are read through
 * this shape.
 */
data class BeliDetailEntity(
    val noTrx: String,
    val kodeBarang: String? = null,
    val namaBarang: String? = null,
    val qty: Double? = null,
    val hpp: Double? = null,
    val discount: Double? = null,
    val konversi: Double? = null,
    val satuan: String? = null,
    val satuan2: String? = null,
    val varianId: String? = null,
    val noBatch: String? = null,
)

package snr.keikopos.models

/** A payment of purchase debt; beliId links the purchase invoice it pays. */
data class HutangModel(
    val id: String,
    val noTrx: String? = null,
    val tanggal: String? = null,
    val supplier: String? = null,
    val namaSupplier: String? = null,
    val beliId: String? = null,
    val bayar: Double? = null,
    val tunai: Double? = null,
    val nonTunai: Double? = null,
    val bank: String? = null,
    val metodeBayar: String? = null,
    val noBG: String? = null,
    val keterangan: String? = null,
    val userId: String? = null,
    val isDeleted: Boolean = false,
)

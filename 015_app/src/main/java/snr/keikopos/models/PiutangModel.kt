package snr.keikopos.models

/** A payment received on a sale on credit; jualId links the sale invoice it settles. */
data class PiutangModel(
    val id: String,
    val noTrx: String? = null,
    val tanggal: String? = null,
    val customer: String? = null,
    val namaCustomer: String? = null,
    val jualId: String? = null,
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

package snr.keikopos.models

/** An item as the item form edits it. */
data class BarangModel(
    val id: String = "",
    val kode: String = "",
    val nama: String? = null,
    val jenis: String? = null,
    val satuan: String? = "PCS",
    val hpp: Double? = null,
    val harga: Double? = null,
    val stokMin: Double = 0.0,
    val gambarPath: String? = null,
    val isi1: Int = 1,
    val isi2: Int = 1,
    val isi3: Int = 1,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val updatedBy: String? = null,
)

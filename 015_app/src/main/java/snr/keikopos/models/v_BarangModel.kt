package snr.keikopos.models

/** One row of the item view: the item with its stock over all locations. */
data class v_BarangModel(
    val id: String,
    val kode: String,
    val nama: String?,
    val jenis: String?,
    val satuan: String?,
    val hpp: Double?,
    val harga: Double?,
    val stokMin: Double,
    val isi1: Int,
    val isi2: Int,
    val isi3: Int,
    val stok: Double?,
    val isDeleted: Int,
)

fun v_BarangModel.toModel() = BarangModel(id, kode, nama, jenis, satuan, hpp, harga, stokMin, null, isi1, isi2, isi3)

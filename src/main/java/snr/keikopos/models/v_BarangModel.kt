package snr.keikopos.models

import kotlinx.serialization.Serializable

/**
 * A row of the item catalogue (view v_Barang over table Barang), with its stock over all locations: the name also as nama_produk, the
 * product type under both of its names, the PLU and the formula as searched text.
 */
@Serializable
data class v_BarangModel(
    val kode: String,
    val nama: String? = null,
    val nama_produk: String = nama.orEmpty(),
    val type_produk: String? = null,
    val tipeProduk: String? = type_produk,
    val plu_barang: String = "",
    val item_formula: String = "",
    val harga: Double? = null,
    val hpp: Double? = null,
    val satuan: String? = null,
    val beratSatuan: Double? = null,
    val supplier: String? = null,
    val id: String = "",
    val jenis: String? = null,
    val stokMin: Double = 0.0,
    val isi1: Int = 1,
    val isi2: Int = 1,
    val isi3: Int = 1,
    val stok: Double? = null,
    val isDeleted: Int = 0,
)

fun v_BarangModel.toModel() = BarangModel(id, kode, nama, jenis, satuan, hpp, harga, stokMin, null, isi1, isi2, isi3)

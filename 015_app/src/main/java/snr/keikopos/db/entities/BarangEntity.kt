package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "Barang")
data class BarangEntity(
    @PrimaryKey val id: String,
    val kode: String,
    val nama: String? = null,
    val isDeleted: Int = 0,
    val tipeProduk: String? = null,
    val plu: String? = null,
    val itemFormula: String? = null,
    val harga: Double? = null,
    val hpp: Double? = null,
    val satuan: String? = null,
    val beratSatuan: Double? = null,
    val supplier: String? = null,
)

package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/** One serial unit of an item; status TERSEDIA while it is in stock. */
@Serializable
@Entity(tableName = "BarangUnit")
data class BarangUnitEntity(
    @PrimaryKey val id: String,
    val kodeBarang: String,
    val status: String = "TERSEDIA",
    val stok: Double = 1.0,
    val isDeleted: Int = 0,
    val noTrxBeli: String? = null,
    val barcode: String? = null,
    val nama: String? = null,
    val kodeProduksi: String? = null,
    val harga: Double? = null,
    val lokasi: String? = null,
)

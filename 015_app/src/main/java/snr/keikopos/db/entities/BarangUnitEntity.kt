package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/** One serial unit of an item (a roll, a device), bought on noTrxBeli; status "TERSEDIA" while unsold. */
@Serializable
@Entity(tableName = "BarangUnit")
data class BarangUnitEntity(
    @PrimaryKey val id: String,
    val kodeBarang: String,
    val noTrxBeli: String? = null,
    val barcode: String? = null,
    val nama: String? = null,
    val kodeProduksi: String? = null,
    val stok: Double = 0.0,
    val status: String = "TERSEDIA",
    val harga: Double? = null,
    val isDeleted: Int = 0,
)

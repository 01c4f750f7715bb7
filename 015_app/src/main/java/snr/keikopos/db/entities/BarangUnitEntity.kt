package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One serial unit of an item; status TERSEDIA while it is in stock. */
@Entity(tableName = "BarangUnit")
data class BarangUnitEntity(
    @PrimaryKey val id: String,
    val kodeBarang: String,
    val status: String,
    val stok: Double = 1.0,
    val isDeleted: Int = 0,
)

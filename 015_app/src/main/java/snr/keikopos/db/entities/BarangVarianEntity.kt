package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/** One variant of an item (values 1 and 2, such as colour and size) with its stock. */
@Serializable
@Entity(tableName = "BarangVarian")
data class BarangVarianEntity(
    @PrimaryKey val id: String,
    val kodeBarang: String,
    val nilai1: String? = null,
    val nilai2: String? = null,
    val stok: Double = 0.0,
    val isDeleted: Int = 0,
)

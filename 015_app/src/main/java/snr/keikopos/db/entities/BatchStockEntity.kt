package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/** The stock of one batch of an item at one location. */
@Serializable
@Entity(tableName = "BatchStock")
data class BatchStockEntity(
    @PrimaryKey val id: String,
    val kodeBarang: String,
    val noBatch: String,
    val lokasi: String,
    val stok: Double = 0.0,
    val isDeleted: Int = 0,
)

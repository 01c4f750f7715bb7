package snr.keikopos.db.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * The stock of one item at one location; awal is the opening stock, lastHpp the last purchase
 * price. Production keeps its average cost (hpp), what it made (produksi) and whether the item is a
 * material or a finished good.
 */
@Serializable
@Entity(tableName = "Stock")
data class StockEntity(
    @PrimaryKey val id: String,
    val kode: String,
    val lokasi: String,
    val awal: Double = 0.0,
    val stok: Double = 0.0,
    val isDeleted: Int = 0,
    val rowVersion: Long = 0,
    val isSynced: Int = 0,
    @ColumnInfo(defaultValue = "0") val hpp: Double = 0.0,
    @ColumnInfo(defaultValue = "0") val produksi: Double = 0.0,
    val tipeProduk: String? = null,
    @ColumnInfo(defaultValue = "0") val updatedAt: Long = 0,
    val lastHpp: Double? = null,
)

package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable
import snr.keikopos.db.dao.BarisTombstone

/** The stock of one batch (pharmacy) of an item at one location, with its expiry date. */
@Serializable
@Entity(tableName = "BatchStock")
data class BatchStockEntity(
    @PrimaryKey val id: String,
    val kodeBarang: String,
    val noBatch: String,
    val lokasi: String,
    val tglExpired: String?,
    val stok: Double,
    override val isDeleted: Int = 0,
    val hpp: Double = 0.0,
    override val rowVersion: Long = 0,
    val isSynced: Int = 0,
) : BarisTombstone

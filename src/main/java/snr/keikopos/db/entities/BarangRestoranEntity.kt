package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The picture of an item of a restaurant (F&B), as a JPEG. */
@Entity(tableName = "BarangRestoran")
data class BarangRestoranEntity(
    @PrimaryKey val id: String,
    val kodeBarang: String,
    val gambarBlob: ByteArray?,
    val rowVersion: Long = System.currentTimeMillis(),
    val isDeleted: Int = 0,
    val syncStatus: Int = 0,
)

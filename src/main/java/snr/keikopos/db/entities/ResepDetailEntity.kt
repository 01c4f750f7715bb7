package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One item of a prescription, with the quantity served now. */
@Entity(tableName = "ResepDetail")
data class ResepDetailEntity(
    @PrimaryKey val id: String,
    val noResep: String,
    val kodeBarang: String,
    val qtyDilayani: Double,
)

package snr.keikopos.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A stock location (store, warehouse). Kept as its own table. */
@Entity(tableName = "Lokasi")
data class LokasiModel(
    @PrimaryKey val id: String,
    val kode: String,
    val nama: String? = null,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
    val rowVersion: Long = 0,
)

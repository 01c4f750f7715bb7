package snr.keikopos.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/** An expense account of the Biaya master. Kept as its own table. */
@Entity(tableName = "Biaya")
data class BiayaModel(
    @PrimaryKey val id: String,
    val kode: String,
    val nama: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)

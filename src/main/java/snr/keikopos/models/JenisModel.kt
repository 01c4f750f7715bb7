package snr.keikopos.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/** An item kind (jenis); its code is the prefix of item codes. Kept as its own table. */
@Entity(tableName = "Jenis")
data class JenisModel(
    @PrimaryKey val id: String,
    val kode: String,
    val nama: String? = null,
    val created: String? = null,
    val updated: String? = null,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
    val rowVersion: Long = 0,
)

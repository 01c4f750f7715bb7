package snr.keikopos.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/** An operating cost paid out, under an expense of the Biaya master (kodeBiaya). Kept as its own table. */
@Entity(tableName = "BiayaOperasional")
data class BiayaOperasionalModel(
    @PrimaryKey val id: String,
    val noTrx: String,
    val tanggal: String,
    val kodeBiaya: String,
    val namaBiaya: String? = null,
    val jumlah: Double = 0.0,
    val keterangan: String? = null,
    val userId: String? = null,
    val lokasi: String? = null,
    val isDeleted: Boolean = false,
    val rowVersion: Long = 0,
    val isSynced: Int = 0,
)

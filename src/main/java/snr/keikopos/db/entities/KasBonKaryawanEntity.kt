package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A cash advance to an employee. tanggal is text that sorts by date (yyyy-MM-dd...).
 */
@Entity(tableName = "KasBonKaryawan")
data class KasBonKaryawanEntity(
    @PrimaryKey val noTrx: String,
    val tanggal: String? = null,
    val karyawanId: String,
    val namaKaryawan: String? = null,
    val keterangan: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0
)

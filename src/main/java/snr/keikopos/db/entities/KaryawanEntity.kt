package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An employee.
 */
@Entity(tableName = "Karyawan")
data class KaryawanEntity(
    @PrimaryKey val id: String,
    val nama: String,
    val nik: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0
)

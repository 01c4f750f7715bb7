package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A production partner (rekanan): its process, contact, tax number, address and notes.
 */
@Entity(tableName = "Rekanan")
data class RekananEntity(
    @PrimaryKey val id: String,
    val nama: String,
    val jenisProses: String? = null,
    val kontak: String? = null,
    val telepon: String? = null,
    val npwp: String? = null,
    val alamat: String? = null,
    val keterangan: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0
)

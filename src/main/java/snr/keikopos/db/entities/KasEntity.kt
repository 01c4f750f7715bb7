package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Cash in (jenis MASUK) or out (KELUAR) against an account of the chart of accounts. */
@Entity(tableName = "Kas")
data class KasEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val tanggal: String,
    val jenis: String,
    val kodeAkun: String,
    val jumlah: Double,
    val keterangan: String? = null,
    val userId: String? = null,
    val lokasi: String? = null,
    val isDeleted: Int = 0,
    val rowVersion: Long = 0,
    val isSynced: Int = 0,
)

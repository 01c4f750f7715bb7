package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** An account of the chart of accounts (CoA), under a header. */
@Entity(tableName = "Akun")
data class AkunEntity(
    @PrimaryKey val kodeAkun: String,
    val headerId: Int,
    val nama: String,
    val normalPost: String = "Debet",
    val saldoAwal: Double = 0.0,
    val isSynced: Int = 0,
    val isDeleted: Int = 0,
    val rowVersion: Long = System.currentTimeMillis(),
)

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
    /** 1: shown in the balance sheet (Neraca), else in the profit and loss (Laba Rugi); set from its category. */
    val neraca: Int = 1,
    val labaRugi: Int = 0,
)

package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One account of the chart of accounts, under a header; normalPost is "Debet" or "Kredit". */
@Entity(tableName = "Akun")
data class AkunEntity(
    @PrimaryKey val kodeAkun: String,
    val headerId: Int,
    val nama: String,
    val normalPost: String = "Debet",
    val isDeleted: Int = 0,
)

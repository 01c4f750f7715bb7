package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A line of a journal: the account and its debit or credit. */
@Entity(tableName = "JurnalDetail")
data class JurnalDetailEntity(
    @PrimaryKey val id: String,
    val jurnalId: String,
    val urutan: Int,
    val kodeAkun: String,
    val namaAkun: String,
    val debit: Double,
    val kredit: Double,
    val keterangan: String,
    val isSynced: Int = 0,
    val rowVersion: Long = 0,
)

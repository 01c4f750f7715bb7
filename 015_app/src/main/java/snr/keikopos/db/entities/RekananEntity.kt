package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A production partner (rekanan).
 */
@Entity(tableName = "Rekanan")
data class RekananEntity(
    @PrimaryKey val id: String,
    val nama: String,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0
)

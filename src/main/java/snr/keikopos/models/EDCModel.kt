package snr.keikopos.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A card terminal (EDC) and its bank account. Kept as its own table. */
@Entity(tableName = "EDC")
data class EDCModel(
    @PrimaryKey val id: String,
    val noAccount: String,
    val bank: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)

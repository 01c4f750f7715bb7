package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A header of the chart of accounts, in a group. */
@Entity(tableName = "AkunHeader")
data class AkunHeaderEntity(
    @PrimaryKey val id: Int,
    val nama: String = "",
    val groupId: Int,
)

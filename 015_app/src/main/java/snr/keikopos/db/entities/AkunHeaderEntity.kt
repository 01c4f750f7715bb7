package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A header of accounts, in one account group. */
@Entity(tableName = "AkunHeader")
data class AkunHeaderEntity(
    @PrimaryKey val id: Int,
    val groupId: Int,
)

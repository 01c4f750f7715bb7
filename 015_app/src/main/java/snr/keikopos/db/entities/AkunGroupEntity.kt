package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A group of account headers, in one account category (5 is the expenses). */
@Entity(tableName = "AkunGroup")
data class AkunGroupEntity(
    @PrimaryKey val id: Int,
    val categoryId: Int,
)

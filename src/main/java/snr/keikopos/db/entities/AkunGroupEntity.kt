package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A group of the chart of accounts, in a category (5: Biaya). */
@Entity(tableName = "AkunGroup")
data class AkunGroupEntity(
    @PrimaryKey val id: Int,
    val nama: String = "",
    val categoryId: Int,
)

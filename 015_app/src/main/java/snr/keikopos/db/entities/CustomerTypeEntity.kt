package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A customer type (price tier), listed by sortOrder. */
@Entity(tableName = "CustomerType")
data class CustomerTypeEntity(
    @PrimaryKey val id: String,
    val nama: String,
    val sortOrder: Int = 0,
    val isDeleted: Int = 0,
    val rowVersion: Long = 0,
)

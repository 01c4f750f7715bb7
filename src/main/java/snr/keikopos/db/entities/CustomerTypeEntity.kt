package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/** A price group of customers (tipe customer); dirty marks a local change not yet synced. */
@Entity(tableName = "CustomerType")
data class CustomerTypeEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val nama: String,
    val isDefault: Int = 0,
    val sortOrder: Int = 0,
    val isActive: Int = 1,
    val createdAt: Long = System.currentTimeMillis(),
    val dirty: Int = 1,
    val deletedAt: Long = 0,
    val isDeleted: Int = 0,
    val rowVersion: Long = 0,
)

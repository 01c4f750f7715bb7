package snr.keikopos.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A supplier; items name theirs by kode. */
@Entity(tableName = "Supplier")
data class SupplierModel(
    @PrimaryKey val id: String,
    val kode: String,
    val nama: String? = null,
    val isDeleted: Int = 0,
)

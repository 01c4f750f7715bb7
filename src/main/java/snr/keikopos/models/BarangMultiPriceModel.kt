package snr.keikopos.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A second barcode of an item sold at its own price. Kept as its own table. */
@Entity(tableName = "BarangMultiPrice")
data class BarangMultiPriceModel(
    @PrimaryKey val id: String,
    val kode: String?,
    val barcode: String?,
    val isDeleted: Int = 0,
)

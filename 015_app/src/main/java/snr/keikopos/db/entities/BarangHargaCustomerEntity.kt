package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The price of an item for one customer type. */
@Entity(tableName = "BarangHargaCustomer")
data class BarangHargaCustomerEntity(
    @PrimaryKey val id: String,
    val kodeBarang: String,
    val customerTypeId: String,
    val harga: Double,
    val isDeleted: Int = 0,
    val rowVersion: Long = 0,
)

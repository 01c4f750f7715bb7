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
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)

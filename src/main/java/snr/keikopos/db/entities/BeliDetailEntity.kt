package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One line of a purchase invoice, at its cost price hpp; discount is an amount per unit. */
@Entity(tableName = "BeliDetail")
data class BeliDetailEntity(
    val noTrx: String,
    val kodeBarang: String? = null,
    val namaBarang: String? = null,
    val qty: Double? = null,
    val hpp: Double? = null,
    val discount: Double? = null,
    val konversi: Double? = null,
    val satuan: String? = null,
    val satuan2: String? = null,
    val varianId: String? = null,
    val noBatch: String? = null,
    val subDiscount: Double? = null,
    val subTotal: Double? = null,
    val lokasi: String = "",
    @PrimaryKey val id: String = "",
    val isDeleted: Int = 0,
    val rowVersion: Long = 0,
    val isSynced: Int = 0,
)

package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One line of a sale invoice (or of a sales order, under its noOrder); discount is an amount per unit. */
@Entity(tableName = "JualDetail")
data class JualDetailEntity(
    val noTrx: String,
    val kodeBarang: String? = null,
    val namaBarang: String? = null,
    val qty: Double? = null,
    val harga: Double? = null,
    val discount: Double? = null,
    val konversi: Double? = null,
    val satuan: String? = null,
    val satuan2: String? = null,
    val varianId: String? = null,
    val noBatch: String? = null,
    val unitId: String? = null,
    val subTotal: Double? = null,
    val subDiscount: Double? = null,
    val bkp: Int? = null,
    val lokasi: String = "",
    @PrimaryKey val id: String = "",
    val isDeleted: Int = 0,
    val rowVersion: Long = 0,
    val isSynced: Int = 0,
    val urutan: Int = 0,
    val tanggal: String? = null,
    val jam: String? = null,
    val hpp: Double = 0.0,
    val total: Double = 0.0,
    val pointEnabled: Int? = null,
    val tglExpired: String? = null,
)

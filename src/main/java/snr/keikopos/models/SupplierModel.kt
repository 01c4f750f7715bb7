package snr.keikopos.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/** A supplier (pemasok). Kept as its own table; saldo is the payable balance. */
@Serializable
@Entity(tableName = "Supplier")
data class SupplierModel(
    @PrimaryKey val id: String = "",
    val kode: String = "",
    val nama: String? = null,
    val alamat: String? = null,
    val telepon: String? = null,
    val email: String? = null,
    val cp: String? = null,
    val npwp: String? = null,
    val saldoAwal: Double? = null,
    val kurangBayar: Double? = null,
    val bayar: Double? = null,
    val saldo: Double? = null,
    val notes: String? = null,
    val created: String? = null,
    val updatedAt: String? = null,
    val userId: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)

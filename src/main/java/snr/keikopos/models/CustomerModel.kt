package snr.keikopos.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * A customer (pelanggan). Kept as its own table. saldo is the receivable balance; point and its
 * dates belong to the member programme.
 */
@Serializable
@Entity(tableName = "Customer")
data class CustomerModel(
    @PrimaryKey val id: String = "",
    val kode: String = "",
    val nama: String = "",
    val alamat: String? = null,
    val region: String? = null,
    val telepon: String? = null,
    val email: String? = null,
    val npwp: String? = null,
    val tipeHarga: String? = null,
    val saldoAwal: Double? = null,
    val saldo: Double? = null,
    val kurangBayar: Double? = null,
    val bayar: Double? = null,
    val limitPiutang: Double = 0.0,
    val point: Double? = null,
    val pointKonversi: Double? = null,
    val pointExpired: String? = null,
    val pointJoined: String? = null,
    val nonPoint: Int? = null,
    val registered: String? = null,
    val modified: String? = null,
    val createdAt: String? = null,
    val userId: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)

package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A sales (jenis JUAL) or purchase (BELI) return of part of an invoice (noFaktur): its value, the
 * refund in cash (tunai) and non-cash (nonTunai, bank), and what was set off against the invoice
 * noFakturPotong (potongNota, only as much as was left on it).
 */
@Entity(tableName = "ReturHead")
data class ReturHeadEntity(
    @PrimaryKey val noTrx: String,
    val jenis: String,
    val tanggal: String,
    val noFaktur: String,
    val pihak: String = "",
    val lokasi: String = "",
    val nominal: Double = 0.0,
    val metode: String = "TUNAI",
    val tunai: Double = 0.0,
    val nonTunai: Double = 0.0,
    val bank: String? = null,
    val noFakturPotong: String? = null,
    val potongNota: Double = 0.0,
    val userId: String? = null,
    val isDeleted: Int = 0,
    val rowVersion: Long = 0,
    val isSynced: Int = 0,
)

/** A line of a return: the item, the quantity returned and its price on the invoice. */
@Entity(tableName = "ReturDetail")
data class ReturDetailEntity(
    @PrimaryKey val id: String,
    val noRetur: String,
    val kodeBarang: String,
    val namaBarang: String? = null,
    val qty: Double,
    val harga: Double,
    val unitId: String? = null,
    val rowVersion: Long = 0,
    val isSynced: Int = 0,
)

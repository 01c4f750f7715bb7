package snr.keikopos.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A payment received on a sale on credit; jualId links the sale invoice it settles. Kept as its own table. */
@Entity(tableName = "Piutang")
data class PiutangModel(
    @PrimaryKey val id: String,
    val noTrx: String? = null,
    val tanggal: String? = null,
    val customer: String? = null,
    val namaCustomer: String? = null,
    val jualId: String? = null,
    val bayar: Double? = null,
    val tunai: Double? = null,
    val nonTunai: Double? = null,
    val bank: String? = null,
    val metodeBayar: String? = null,
    val noBG: String? = null,
    val keterangan: String? = null,
    val userId: String? = null,
    val isDeleted: Boolean = false,
    val tglBG: String? = null,
    val jatuhTempoBG: String? = null,
    val rowVersion: Long = 0,
    val isSynced: Int = 0,
)

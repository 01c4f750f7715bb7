package snr.keikopos.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A payment of purchase debt; beliId links the purchase invoice it pays. Kept as its own table. */
@Entity(tableName = "Hutang")
data class HutangModel(
    @PrimaryKey val id: String,
    val noTrx: String? = null,
    val tanggal: String? = null,
    val supplier: String? = null,
    val namaSupplier: String? = null,
    val beliId: String? = null,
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

package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A payment to the partner of an SPK: a down payment (jenis DP) or a fee payment, with PPh 23. */
@Entity(tableName = "ProductionPayment")
data class ProductionPaymentEntity(
    @PrimaryKey val id: String,
    val noSpk: String,
    val tgl: String,
    val jumlah: Double,
    val pph23: Double = 0.0,
    val pphRate: Double = 0.0,
    val jenis: String = "BAYAR",
    val kodeAkunBayar: String = "",
    val metodeBayar: String = "TUNAI",
    val noRef: String? = null,
    val keterangan: String? = null,
    val userId: String? = null,
    val updatedAt: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
    val rowVersion: Long = 0,
)

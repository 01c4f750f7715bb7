package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A production order (SPK): in-house or TITIP (made by a partner, rekanan), with its plan,
 * results, material cost, the partner's fee and what of it is paid or claimed.
 */
@Entity(tableName = "ProductionOrder")
data class ProductionOrderEntity(
    @PrimaryKey val id: String,
    val noSpk: String,
    val tanggal: String? = null,
    val kodeProduk: String = "",
    val qtyRencana: Double = 0.0,
    val qtySelesai: Double = 0.0,
    val status: String = "OPEN",
    val tipeProduksi: String = "IN_HOUSE",
    val rekananId: String? = null,
    val tglKirim: String? = null,
    val tglTerima: String? = null,
    val tanggalMulai: String? = null,
    val lokasi: String? = null,
    val kodeProduksi: String = "",
    val noNotaTitip: String? = null,
    val hppBahan: Double = 0.0,
    val feeRekanan: Double = 0.0,
    val jasaDibayar: Double = 0.0,
    val klaimRekanan: Double = 0.0,
    val biayaProduksi: Double = 0.0,
    val userId: String? = null,
    val updatedAt: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
    val rowVersion: Long = 0,
)

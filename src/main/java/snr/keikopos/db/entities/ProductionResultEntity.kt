package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A result of an SPK: the finished and failed quantity of a product; for a TITIP order one
 * received stage, with its agreed price, the partner's fee, shipping and admin cost and the
 * hand-over value and fabric HPP it took.
 */
@Entity(tableName = "ProductionResult")
data class ProductionResultEntity(
    @PrimaryKey val id: String,
    val noSpk: String,
    val kodeProduk: String,
    val qty: Double,
    val qtyGagal: Double = 0.0,
    val varianId: String? = null,
    val tanggal: String? = null,
    val harga: Double = 0.0,
    val fee: Double = 0.0,
    val kirim: Double = 0.0,
    val admin: Double = 0.0,
    val nilaiSerah: Double = 0.0,
    val hppBahan: Double = 0.0,
    /** The partner's down payment set off against this stage's fee. */
    val dp: Double = 0.0,
    val updatedAt: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
    val rowVersion: Long = 0,
)

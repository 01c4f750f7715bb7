package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A material (or roll) an SPK uses: qty of kodeBahan at a location, for one product or, with no
 * kodeProduk, shared by all; hargaSerah is its hand-over value to a partner.
 */
@Entity(tableName = "ProductionMaterialUse")
data class ProductionMaterialUseEntity(
    @PrimaryKey val id: String,
    val noSpk: String,
    val kodeBahan: String,
    val qty: Double,
    val satuan: String? = null,
    val lokasi: String? = null,
    val tanggal: String? = null,
    val userId: String? = null,
    val noUrut: Int = 0,
    val varianId: String? = null,
    val kodeProduk: String? = null,
    val noBatch: String? = null,
    val hargaSerah: Double = 0.0,
    val barangUnitId: String? = null,
    val updatedAt: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
    val rowVersion: Long = 0,
)

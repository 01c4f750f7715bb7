package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One material line of a finished product's bill of materials: qty of kodeBahan per unit of
 * produkJadi, in process step urutanProses.
 */
@Entity(tableName = "BillOfMaterials")
data class BillOfMaterialsEntity(
    @PrimaryKey val id: String,
    val produkJadi: String,
    val kodeBahan: String,
    val qty: Double,
    val satuan: String? = null,
    val lokasi: String? = null,
    val varianId: String? = null,
    val urutanProses: Int = 0,
    val namaProses: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0
)

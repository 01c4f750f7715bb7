package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A product (and variant) an SPK plans to make, with its planned quantity. */
@Entity(tableName = "ProductionPlan")
data class ProductionPlanEntity(
    @PrimaryKey val id: String,
    val noSpk: String,
    val kodeProduk: String,
    val qtyRencana: Double,
    val varianId: String? = null,
    val updatedAt: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
    val rowVersion: Long = 0,
)

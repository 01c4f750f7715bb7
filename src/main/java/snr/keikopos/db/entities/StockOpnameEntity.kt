package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One stock count of an item at a location: the system and physical stock, their difference and its value. */
@Entity(tableName = "StockOpname")
data class StockOpnameEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val kodeBarang: String,
    val lokasiStok: String,
    val tanggal: String,
    val namaBarang: String?,
    val stokSistem: Double,
    val stokFisik: Double,
    val selisih: Double?,
    val hpp: Double,
    val nilaiSelisih: Double,
    val keterangan: String?,
    val operator: String,
    val varianId: String?,
    val noBatch: String?,
    val unitId: String?,
    val updatedAt: Long,
    val isDeleted: Int,
    val syncedMasukHost: Int,
)

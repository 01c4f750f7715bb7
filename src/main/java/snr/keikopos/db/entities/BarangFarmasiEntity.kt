package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The pharmacy data of one item. */
@Entity(tableName = "BarangFarmasi")
data class BarangFarmasiEntity(
    @PrimaryKey val id: String,
    val kodeBarang: String,
    val kategoriObat: String?,
    val bentukSediaan: String?,
    val indikasi: String?,
    val komposisi: String?,
    val dosis: String?,
    val aturanPakai: String?,
    val noRegBpom: String?,
    val het: Double?,
    val kemasan: String?,
    val rowVersion: Long,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
    val createdAt: String? = null,
    val updatedAt: String? = null,
)

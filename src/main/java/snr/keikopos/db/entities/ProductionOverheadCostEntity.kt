package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The kinds of overhead cost of an SPK. */
enum class JenisBiayaOverhead(val label: String) { TENAGA_KERJA("Tenaga Kerja"), LISTRIK("Listrik"), LAINNYA("Lainnya") }

/** An overhead cost of an SPK, paid from the account kodeAkunBayar (blank: cash). */
@Entity(tableName = "ProductionOverheadCost")
data class ProductionOverheadCostEntity(
    @PrimaryKey val id: String,
    val noSpk: String,
    val nama: String,
    val biaya: Double,
    val jenisBiaya: JenisBiayaOverhead = JenisBiayaOverhead.LAINNYA,
    val kodeAkunBayar: String = "",
    val metodeBayar: String = "TUNAI",
    val updatedAt: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
    val rowVersion: Long = 0,
)

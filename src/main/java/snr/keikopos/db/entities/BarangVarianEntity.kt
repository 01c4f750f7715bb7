package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable
import snr.keikopos.db.dao.BarisTombstone

/**
 * A variant of an item (size, colour …) with its own barcode, price and store stock.
 */
@Serializable
@Entity(tableName = "BarangVarian")
data class BarangVarianEntity(
    @PrimaryKey val id: String,
    val kodeBarang: String,
    val barcode: String? = null,
    val atribut1: String? = null,
    val nilai1: String? = null,
    val atribut2: String? = null,
    val nilai2: String? = null,
    val panjangReal: Double? = null,
    val lebarReal: Double? = null,
    val stok: Double = 0.0,
    val modal: Double = 0.0,
    val harga: Double? = null,
    override val rowVersion: Long = 0,
    override val isDeleted: Int = 0,
    val isSynced: Int = 0,
    val nama: String = "",
    val ukuran: String? = null,
    val material1: String? = null,
    val material2: String? = null,
    val material3: String? = null,
    val grade1: String? = null,
    val grade2: String? = null,
    val grade3: String? = null,
) : BarisTombstone

/*
 * Room row of the Barang table for one item: its code, prices, minimum stock, three isi counts,
 * formula and sync fields.
 */
package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The primary key is id, not kode, and no unique index is declared, so Room allows two rows with
 * the same kode; hpp and harga may be null, while stokMin defaults to 0 and each isi to 1.
 */
@Entity(tableName = "Barang")
data class BarangEntity(
    @PrimaryKey val id: String,
    val kode: String,
    val nama: String? = null,
    val isDeleted: Int = 0,
    val jenis: String? = null,
    val satuan: String? = null,
    val hpp: Double? = null,
    val harga: Double? = null,
    val stokMin: Double = 0.0,
    val isi1: Int = 1,
    val isi2: Int = 1,
    val isi3: Int = 1,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val updatedBy: String? = null,
    val rowVersion: Long = 0,
    val isSynced: Int = 0,
    val tipeProduk: String? = null,
    val plu: String? = null,
    val itemFormula: String? = null,
    val beratSatuan: Double? = null,
    val supplier: String? = null,
    /** 1: taxed goods (BKP), whose sale carries PPN. */
    val bkp: Int? = null,
)

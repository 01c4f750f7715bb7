package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A down payment to a supplier; sisa is what purchases have not used of it yet, lunas once all is used. */
@Entity(tableName = "UangMukaSupplier")
data class UangMukaSupplierEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val tanggal: String,
    val supplier: String,
    val namaSupplier: String? = null,
    val jumlah: Double,
    val sisa: Double,
    val lunas: Boolean = false,
    val metodeBayar: String = "TUNAI",
    val keterangan: String? = null,
    val userId: String? = null,
    val isDeleted: Int = 0,
    val rowVersion: Long = 0,
    val isSynced: Int = 0,
)

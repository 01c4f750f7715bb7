package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A sales order head (status OPEN, then TERKIRIM with the invoice noTrx); its lines are JualDetail rows under noOrder. */
@Entity(tableName = "JualOrderHead")
data class JualOrderHeadEntity(
    @PrimaryKey val id: String,
    val noOrder: String,
    val tanggal: String,
    val customer: String = "",
    val namaCustomer: String = "",
    val total: Double = 0.0,
    val status: String = "OPEN",
    val noTrx: String? = null,
    val isDeleted: Int = 0,
    val rowVersion: Long = 0,
    val isSynced: Int = 0,
)

package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A giro or cheque received (jenis MASUK) or given (KELUAR); status BEREDAR until it is cashed
 * (CAIR, at tanggalCair in epoch milliseconds) or refused (TOLAK). Dates are "yyyy-MM-dd".
 */
@Entity(tableName = "BilyetGiro")
data class BilyetGiroEntity(
    @PrimaryKey val id: String,
    val noBg: String,
    val tanggalBg: String = "",
    val jatuhTempo: String = "",
    val nominal: Double = 0.0,
    val namaBank: String = "",
    val namaPihak: String = "",
    val status: String = "BEREDAR",
    val jenis: String = "MASUK",
    val dari: String = "",
    val referensi: String? = null,
    val kasir: String? = null,
    val tanggalCair: Long? = null,
    val isDeleted: Int = 0,
    val rowVersion: Long = 0,
    val isSynced: Int = 0,
)

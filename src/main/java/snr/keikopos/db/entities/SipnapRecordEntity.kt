package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One controlled drug (narcotic or psychotropic) sold, with its patient and prescribing doctor, for the SIPNAP report. */
@Entity(tableName = "SipnapRecord")
data class SipnapRecordEntity(
    @PrimaryKey val id: String,
    val jualNoTrx: String,
    val tanggal: String,
    val kodeBarang: String,
    val namaBarang: String?,
    val kategori: String?,
    val noBatch: String?,
    val expiredDate: String?,
    val qty: Double?,
    val satuan: String?,
    val harga: Double?,
    val total: Double?,
    val namaPasien: String?,
    val nikPasien: String?,
    val alamatPasien: String?,
    val namaDokter: String?,
    val noSipDokter: String?,
    val asalResep: String?,
    val versi: Long,
    val syncedMasukHost: Int,
)

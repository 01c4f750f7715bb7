package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A sale invoice head; isDeleted marks a voided sale, with its reason in alasanVoid. */
@Entity(tableName = "JualHead")
data class JualHeadEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val tanggal: String,
    val jTempo: String? = null,
    val rfNo: String? = null,
    val customer: String = "",
    val namaCustomer: String = "",
    val lokasi: String = "",
    val total: Double = 0.0,
    val discItem: Double = 0.0,
    val discFaktur: Double = 0.0,
    val charge: Double = 0.0,
    val grandTotal: Double = 0.0,
    val bayar: Double = 0.0,
    val sisaHutang: Double = 0.0,
    val cash: Double = 0.0,
    val card: Double = 0.0,
    val bank: String? = null,
    val noKartu: String? = null,
    val kembalian: Double = 0.0,
    val dpp: Double = 0.0,
    val ppn: Double = 0.0,
    val metodeBayar: String = "",
    val kasir: String? = null,
    val alasanVoid: String? = null,
    val isDeleted: Int = 0,
    val rowVersion: Long = 0,
    val isSynced: Int = 0,
    val sisa: Double = 0.0,
    val lunas: Int = 1,
    val adminBank: Double = 0.0,
    val point: Double = 0.0,
    val ppnPersen: Double = 0.0,
    val tipePpn: String? = null,
    val noBgCek: String? = null,
    val tglBgCek: String? = null,
    val jthTempoBg: String? = null,
    val bankBgCek: String? = null,
)

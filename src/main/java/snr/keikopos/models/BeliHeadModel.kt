package snr.keikopos.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A purchase invoice, with what is left to pay on it (sisaFaktur) and its due date (jTempo). */
@Entity(tableName = "BeliHead")
data class BeliHeadModel(
    @PrimaryKey val id: String,
    val noTrx: String? = null,
    val tanggal: String? = null,
    val total: Double? = null,
    val sisaFaktur: Double? = null,
    val jTempo: String? = null,
    val supplier: String? = null,
    val namaSupplier: String? = null,
    val lokasi: String? = null,
    val noDo: String? = null,
    val kodeProduksi: String? = null,
    val biayaPerolehan: Double = 0.0,
    val tipeBiayaPerolehan: String? = null,
    val expedisiId: String? = null,
    val tipePpn: String? = null,
    val dpp: Double = 0.0,
    val ppn: Double = 0.0,
    val discAkhir: Double = 0.0,
    val metodeBayar: String? = null,
    val tunai: Double = 0.0,
    val nonTunai: Double = 0.0,
    val bank: String? = null,
    val noBG: String? = null,
    val tglBG: String? = null,
    val jatuhTempoBG: String? = null,
    val bankBG: String? = null,
    val userId: String? = null,
    val isDeleted: Int = 0,
    val rowVersion: Long = 0,
    val isSynced: Int = 0,
)

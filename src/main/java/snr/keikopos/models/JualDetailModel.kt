package snr.keikopos.models

/** One line of the POS cart; subTotal is harga × qty, subDiscount what the line's discount takes off it. */
data class JualDetailModel(
    val kodeBarang: String? = null,
    val namaBarang: String? = null,
    val qty: Double? = null,
    val harga: Double? = null,
    val subTotal: Double? = null,
    val subDiscount: Double? = null,
    val satuan: String? = null,
    val bkp: Int? = null,
    val isDeleted: Int = 0,
    /** The serial unit (BarangUnit) this line sells. */
    val unitId: String? = null,
)

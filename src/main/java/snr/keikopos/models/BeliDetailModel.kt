package snr.keikopos.models

/** One line of the purchase cart; subTotal is hpp × qty, subDiscount what the two discounts take off it. */
data class BeliDetailModel(
    val id: String,
    val kodeBarang: String? = null,
    val namaBarang: String? = null,
    val qty: Double? = null,
    val satuan: String? = null,
    val satuan2: String? = null,
    val hpp: Double? = null,
    val disc1: Double = 0.0,
    val disc2: Double = 0.0,
    val subDiscount: Double? = null,
    val subTotal: Double? = null,
    val noBatch: String? = null,
    val tglExpired: String? = null,
)

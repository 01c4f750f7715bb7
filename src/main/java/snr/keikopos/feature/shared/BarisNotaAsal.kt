package snr.keikopos.feature.shared

/**
 * Baris nota dari transaksi jual ATAU beli.
 */
data class BarisNotaAsal(
    val noTrx: String = "",
    val unitId: String? = null,
    val kodeBarang: String? = null,
    val namaBarang: String? = null,
    val qty: Double = 0.0,
    val harga: Double = 0.0,
    val konversi: Double = 1.0,
    val satuan: String? = null,
    val satuan2: String? = null,
    val varianId: String? = null,
    val noBatch: String? = null
)

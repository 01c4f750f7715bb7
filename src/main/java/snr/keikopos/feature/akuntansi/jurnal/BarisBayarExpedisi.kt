package snr.keikopos.feature.akuntansi.jurnal

/** Satu baris input Bayar Expedisi. */
data class BarisBayarExpedisi(
    val bruto: Double,
    val pph23: Double,
    val metodeBayar: String,
)

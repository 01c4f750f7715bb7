package snr.keikopos.feature.akuntansi.jurnal

/** Totals of an expedition payment: gross, PPh 23 withheld, and the net paid in cash, by bank and by giro. */
data class RingkasanBayarExpedisi(
    val bruto: Double,
    val pph: Double,
    val tunai: Double,
    val bank: Double,
    val bg: Double,
)

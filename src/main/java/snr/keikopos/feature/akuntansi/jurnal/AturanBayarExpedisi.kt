/*
 * Sums expedition payment rows into gross, withheld PPh 23 and net totals, with the net split by
 * payment method.
 */
package snr.keikopos.feature.akuntansi.jurnal

/** Ringkasan Bayar Expedisi. */
fun ringkasBayarExpedisi(baris: List<BarisBayarExpedisi>): RingkasanBayarExpedisi {
    var bruto = 0.0
    var pph = 0.0
    var tunai = 0.0
    var bank = 0.0
    var bg = 0.0

    baris.forEach { b ->
        if (b.bruto <= 0.0) return@forEach
        // Withholding is clamped to 0..bruto, so with bruto 100 and pph23 150, p becomes 100 and
        // neto 0.
        val p = b.pph23.coerceIn(0.0, b.bruto)
        val neto = b.bruto - p
        bruto += b.bruto
        pph += p
        // Any method other than TUNAI or BG, blank included, counts as bank.
        when (b.metodeBayar.trim().uppercase()) {
            "TUNAI" -> tunai += neto
            "BG" -> bg += neto
            else -> bank += neto
        }
    }

    return RingkasanBayarExpedisi(bruto, pph, tunai, bank, bg)
}

package snr.keikopos.shared.pajak

/**
 * The sales revenue of a receipt: its total without the card charge, and without the PPN that the
 * price holds (any type but EXCLUDED, where the PPN stands outside the total).
 */
fun nilaiPenjualanNota(total: Double, charge: Double, ppn: Double, tipePpn: String?): Double =
    total - charge - if (tipePpn?.trim()?.uppercase() == "EXCLUDED") 0.0 else ppn

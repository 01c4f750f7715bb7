package snr.keikopos.shared.saldo

/** The closing balance of a customer or supplier: opening balance plus unpaid, less paid. */
fun hitungSaldoPihak(saldoAwal: Double?, kurangBayar: Double?, bayar: Double?): Double =
    (saldoAwal ?: 0.0) + (kurangBayar ?: 0.0) - (bayar ?: 0.0)

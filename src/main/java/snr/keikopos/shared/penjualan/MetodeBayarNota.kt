package snr.keikopos.shared.penjualan

/** The payment methods of a sale by key: tunai, kartu, transfer or bg. */
object MetodeBayarNota {
    /** Every method but cash is paid through the card panel (card, transfer or giro amount). */
    fun pakaiPanelKartu(metodeKunci: String): Boolean = metodeKunci != "tunai"

    /** The method stored on the sale: a card-panel method without an amount there is cash. */
    fun bolehDisimpan(metodeKunci: String, cardInput: Double): String =
        if (pakaiPanelKartu(metodeKunci) && cardInput > 0.0) metodeKunci.uppercase() else "TUNAI"
}

/** The card charge of [total] at [persen] %, to the cent. */
fun hitungChargeKartu(total: Double, persen: Double): Double = kotlin.math.round(total * persen) / 100.0

/** The bank account of the sale: the chosen one when the card panel carries an amount. */
fun akunBankNota(metodeKunci: String, selectedBank: String?, cardInput: Double): String? =
    selectedBank?.takeIf { MetodeBayarNota.pakaiPanelKartu(metodeKunci) && cardInput > 0.0 && it.isNotBlank() }

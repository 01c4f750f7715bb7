/*
 * Lets the controller serve as a (String) -> Unit function; each call forwards its string to
 * onJatuhTempoDateChange.
 */
package snr.sollero.feature.transaksi.pembelian.ui2

import snr.keikopos.feature.transaksi.pembelian.controller.PembelianUiController

class JatuhTempoDateChangeHandler(private val controller: PembelianUiController) : (String) -> Unit {
    override fun invoke(value: String) {
        controller.onJatuhTempoDateChange(value)
    }
}

/*
 * Lets the controller serve as a (String) -> Unit function; each call forwards its string to
 * onKodeInputChange.
 */
package snr.sollero.feature.transaksi.pembelian.ui2

import snr.keikopos.feature.transaksi.pembelian.controller.PembelianUiController

class KodeInputChangeHandler(private val controller: PembelianUiController) : (String) -> Unit {
    override fun invoke(value: String) {
        controller.onKodeInputChange(value)
    }
}

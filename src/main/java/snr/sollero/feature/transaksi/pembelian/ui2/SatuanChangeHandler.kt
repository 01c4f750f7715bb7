/*
 * Wraps the controller as a (String) -> Unit function, passing each value unchanged to
 * onSatuanChange.
 */
package snr.sollero.feature.transaksi.pembelian.ui2

import snr.keikopos.feature.transaksi.pembelian.controller.PembelianUiController

class SatuanChangeHandler(private val controller: PembelianUiController) : (String) -> Unit {
    override fun invoke(value: String) {
        controller.onSatuanChange(value)
    }
}

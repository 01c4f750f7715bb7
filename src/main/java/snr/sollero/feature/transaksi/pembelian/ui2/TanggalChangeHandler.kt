/*
 * Wraps the controller as a (String) -> Unit function, passing each value unchanged to
 * onTanggalChange.
 */
package snr.sollero.feature.transaksi.pembelian.ui2

import snr.keikopos.feature.transaksi.pembelian.controller.PembelianUiController

class TanggalChangeHandler(private val controller: PembelianUiController) : (String) -> Unit {
    override fun invoke(value: String) {
        controller.onTanggalChange(value)
    }
}

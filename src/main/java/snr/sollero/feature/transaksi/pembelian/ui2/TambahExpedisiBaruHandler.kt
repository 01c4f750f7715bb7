/*
 * Wraps the controller as a no-argument () -> Unit function; each call runs onTambahExpedisiBaru.
 */
package snr.sollero.feature.transaksi.pembelian.ui2

import snr.keikopos.feature.transaksi.pembelian.controller.PembelianUiController

class TambahExpedisiBaruHandler(private val controller: PembelianUiController) : () -> Unit {
    override fun invoke() {
        controller.onTambahExpedisiBaru()
    }
}

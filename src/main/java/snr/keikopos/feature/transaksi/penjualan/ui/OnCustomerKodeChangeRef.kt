/*
 * Binds onCustomerKodeChange to one PenjualanViewModel as a (String) -> Unit callback; each call
 * forwards the received kode unchanged.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel
import snr.keikopos.feature.transaksi.penjualan.onCustomerKodeChange

internal class OnCustomerKodeChangeRef(
    private val viewModel: PenjualanViewModel,
) : (String) -> Unit {
    override fun invoke(kode: String) = onCustomerKodeChange(viewModel, kode)
}

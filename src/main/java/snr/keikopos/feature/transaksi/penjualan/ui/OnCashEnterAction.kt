/*
 * Binds onCashEnter to one PenjualanViewModel so UI code can pass it as a () -> Unit callback.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel
import snr.keikopos.feature.transaksi.penjualan.onCashEnter

internal class OnCashEnterAction(private val viewModel: PenjualanViewModel) : () -> Unit {
    override fun invoke() = onCashEnter(viewModel)
}

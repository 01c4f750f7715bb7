/*
 * Binds onCardEnter to one PenjualanViewModel as a no-argument () -> Unit callback for UI code.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel
import snr.keikopos.feature.transaksi.penjualan.onCardEnter

internal class OnCardEnterAction(private val viewModel: PenjualanViewModel) : () -> Unit {
    override fun invoke() = onCardEnter(viewModel)
}

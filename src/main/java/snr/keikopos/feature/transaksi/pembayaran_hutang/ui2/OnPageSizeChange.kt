/*
 * Wraps the view model as an (Int) -> Unit that forwards each requested size unchanged to
 * onPageSizeChange.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang.ui2

import snr.keikopos.feature.transaksi.pembayaran_hutang.PembayaranHutangViewModel

internal class OnPageSizeChange(
    private val viewModel: PembayaranHutangViewModel,
) : (Int) -> Unit {
    override fun invoke(size: Int) = viewModel.onPageSizeChange(size)
}

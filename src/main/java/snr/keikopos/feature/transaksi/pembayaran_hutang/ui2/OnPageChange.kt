/*
 * Wraps the view model as an (Int) -> Unit that forwards each page number unchanged to
 * onPageChange.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang.ui2

import snr.keikopos.feature.transaksi.pembayaran_hutang.PembayaranHutangViewModel

internal class OnPageChange(
    private val viewModel: PembayaranHutangViewModel,
) : (Int) -> Unit {
    override fun invoke(page: Int) = viewModel.onPageChange(page)
}

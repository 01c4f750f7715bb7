/*
 * Wraps the view model as a (String) -> Unit, so it can be passed as a plain function, forwarding
 * each date unchanged to onDateFilterChange.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang.ui2

import snr.keikopos.feature.transaksi.pembayaran_hutang.PembayaranHutangViewModel

internal class OnDateFilterChange(
    private val viewModel: PembayaranHutangViewModel,
) : (String) -> Unit {
    override fun invoke(date: String) = viewModel.onDateFilterChange(date)
}

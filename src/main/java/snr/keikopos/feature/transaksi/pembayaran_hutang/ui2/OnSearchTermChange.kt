/*
 * Wraps the view model as a (String) -> Unit that forwards each search term unchanged to
 * onSearchTermChange.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang.ui2

import snr.keikopos.feature.transaksi.pembayaran_hutang.PembayaranHutangViewModel

internal class OnSearchTermChange(
    private val viewModel: PembayaranHutangViewModel,
) : (String) -> Unit {
    override fun invoke(term: String) = viewModel.onSearchTermChange(term)
}

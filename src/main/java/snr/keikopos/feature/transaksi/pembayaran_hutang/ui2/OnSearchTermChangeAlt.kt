/*
 * Behaves exactly like OnSearchTermChange: a (String) -> Unit forwarding each term unchanged to
 * onSearchTermChange.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang.ui2

import snr.keikopos.feature.transaksi.pembayaran_hutang.PembayaranHutangViewModel

internal class OnSearchTermChangeAlt(
    private val viewModel: PembayaranHutangViewModel,
) : (String) -> Unit {
    override fun invoke(term: String) = viewModel.onSearchTermChange(term)
}

/*
 * Callback that hands each search term, unchanged and unvalidated, to onSearchTermChange on the
 * PenerimaanPiutangViewModel it was built with.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang.ui2

import snr.keikopos.feature.transaksi.penerimaan_piutang.PenerimaanPiutangViewModel

internal class PenerimaanPiutangWorkspaceViewOnSearchTermChange(
    private val viewModel: PenerimaanPiutangViewModel,
) : (String) -> Unit {
    override fun invoke(term: String) {
        viewModel.onSearchTermChange(term)
    }
}

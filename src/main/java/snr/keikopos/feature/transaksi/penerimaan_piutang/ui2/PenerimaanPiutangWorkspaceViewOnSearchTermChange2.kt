/*
 * Behaves exactly like PenerimaanPiutangWorkspaceViewOnSearchTermChange: each term goes unchanged
 * to the view model's onSearchTermChange, with nothing else done.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang.ui2

import snr.keikopos.feature.transaksi.penerimaan_piutang.PenerimaanPiutangViewModel

internal class PenerimaanPiutangWorkspaceViewOnSearchTermChange2(
    private val viewModel: PenerimaanPiutangViewModel,
) : (String) -> Unit {
    override fun invoke(term: String) {
        viewModel.onSearchTermChange(term)
    }
}

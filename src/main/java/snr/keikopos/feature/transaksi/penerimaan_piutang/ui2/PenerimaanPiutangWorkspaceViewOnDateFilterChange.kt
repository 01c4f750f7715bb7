/*
 * Function object usable as a (String) -> Unit callback that forwards each date filter string
 * unchanged to onDateFilterChange on the held view model.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang.ui2

import snr.keikopos.feature.transaksi.penerimaan_piutang.PenerimaanPiutangViewModel

internal class PenerimaanPiutangWorkspaceViewOnDateFilterChange(
    private val viewModel: PenerimaanPiutangViewModel,
) : (String) -> Unit {
    override fun invoke(filter: String) {
        viewModel.onDateFilterChange(filter)
    }
}

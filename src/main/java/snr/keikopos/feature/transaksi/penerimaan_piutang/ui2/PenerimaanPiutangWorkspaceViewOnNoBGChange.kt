/*
 * Wraps the view model as a (String) -> Unit callback, passing every noBG string unchanged to
 * onNoBGChange with no checks.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang.ui2

import snr.keikopos.feature.transaksi.penerimaan_piutang.PenerimaanPiutangViewModel

internal class PenerimaanPiutangWorkspaceViewOnNoBGChange(
    private val viewModel: PenerimaanPiutangViewModel,
) : (String) -> Unit {
    override fun invoke(noBG: String) {
        viewModel.onNoBGChange(noBG)
    }
}

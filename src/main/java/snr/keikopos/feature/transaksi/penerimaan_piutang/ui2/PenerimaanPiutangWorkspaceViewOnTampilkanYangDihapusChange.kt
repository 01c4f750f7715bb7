/*
 * Boolean callback that forwards each true or false value straight to onTampilkanYangDihapusChange
 * on the held PenerimaanPiutangViewModel, with no other logic.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang.ui2

import snr.keikopos.feature.transaksi.penerimaan_piutang.PenerimaanPiutangViewModel

internal class PenerimaanPiutangWorkspaceViewOnTampilkanYangDihapusChange(
    private val viewModel: PenerimaanPiutangViewModel,
) : (Boolean) -> Unit {
    override fun invoke(tampilkan: Boolean) {
        viewModel.onTampilkanYangDihapusChange(tampilkan)
    }
}

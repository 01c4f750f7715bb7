/*
 * Passes each Boolean toggle value straight to onTampilkanYangDihapusChange, so the instance can
 * be used wherever a (Boolean) -> Unit is required.
 */
package snr.keikopos.feature.transaksi.biaya_operasional.ui2

import snr.keikopos.feature.transaksi.biaya_operasional.BiayaOperasionalViewModel

internal class OnTampilkanYangDihapusChangeHandler(
    private val viewModel: BiayaOperasionalViewModel
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = viewModel.onTampilkanYangDihapusChange(value)
}

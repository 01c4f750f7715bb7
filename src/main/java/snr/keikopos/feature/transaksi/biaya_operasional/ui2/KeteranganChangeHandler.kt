/*
 * Forwards each new keterangan string unchanged to onKeteranganChange, so the instance can serve
 * as a (String) -> Unit callback.
 */
package snr.keikopos.feature.transaksi.biaya_operasional.ui2

import snr.keikopos.feature.transaksi.biaya_operasional.BiayaOperasionalViewModel

internal class KeteranganChangeHandler(
    private val viewModel: BiayaOperasionalViewModel
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onKeteranganChange(value)
}

/*
 * Works exactly like SearchTermChangeHandler: each string it receives goes unchanged to
 * onSearchTermChange on the given view model.
 */
package snr.keikopos.feature.transaksi.biaya_operasional.ui2

import snr.keikopos.feature.transaksi.biaya_operasional.BiayaOperasionalViewModel

internal class SearchTermChangeHandler2(
    private val viewModel: BiayaOperasionalViewModel
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onSearchTermChange(value)
}

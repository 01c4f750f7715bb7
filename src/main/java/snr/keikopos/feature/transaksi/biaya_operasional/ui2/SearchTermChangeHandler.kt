/*
 * Sends every search term string unchanged to the view model's onSearchTermChange, acting as a
 * (String) -> Unit callback.
 */
package snr.keikopos.feature.transaksi.biaya_operasional.ui2

import snr.keikopos.feature.transaksi.biaya_operasional.BiayaOperasionalViewModel

internal class SearchTermChangeHandler(
    private val viewModel: BiayaOperasionalViewModel
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onSearchTermChange(value)
}

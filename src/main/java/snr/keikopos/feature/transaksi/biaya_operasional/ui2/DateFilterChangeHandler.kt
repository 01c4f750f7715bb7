/*
 * Wraps the view model's onDateFilterChange as a (String) -> Unit, forwarding every new date
 * filter string unchanged.
 */
package snr.keikopos.feature.transaksi.biaya_operasional.ui2

import snr.keikopos.feature.transaksi.biaya_operasional.BiayaOperasionalViewModel

internal class DateFilterChangeHandler(
    private val viewModel: BiayaOperasionalViewModel
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onDateFilterChange(value)
}

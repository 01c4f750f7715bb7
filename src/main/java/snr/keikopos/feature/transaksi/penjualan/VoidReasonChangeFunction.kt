/*
 * Passes each void reason edit to the view model as a reusable callback object.
 */
package snr.keikopos.feature.transaksi.penjualan

internal class VoidReasonChangeFunction(private val viewModel: PenjualanViewModel) : Function1<String, Unit> {
    override fun invoke(reason: String) {
        viewModel.onVoidReasonChange(reason)
    }
}

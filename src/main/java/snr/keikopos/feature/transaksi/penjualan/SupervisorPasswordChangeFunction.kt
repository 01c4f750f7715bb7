/*
 * Passes each supervisor password edit to the view model as a reusable callback object.
 */
package snr.keikopos.feature.transaksi.penjualan

internal class SupervisorPasswordChangeFunction(private val viewModel: PenjualanViewModel) : Function1<String, Unit> {
    override fun invoke(password: String) {
        viewModel.onSupervisorPasswordChange(password)
    }
}

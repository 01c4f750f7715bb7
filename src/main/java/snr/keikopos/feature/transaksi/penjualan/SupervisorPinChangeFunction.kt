/*
 * Passes each supervisor PIN edit to the view model as a reusable callback object.
 */
package snr.keikopos.feature.transaksi.penjualan

internal class SupervisorPinChangeFunction(private val viewModel: PenjualanViewModel) : Function1<String, Unit> {
    override fun invoke(pin: String) {
        viewModel.onSupervisorPinChange(pin)
    }
}

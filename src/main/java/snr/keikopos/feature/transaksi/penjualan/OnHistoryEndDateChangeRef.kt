/*
 * Forwards each String it is called with to onHistoryEndDateChange, using the bound receiver.
 */
package snr.keikopos.feature.transaksi.penjualan

internal class OnHistoryEndDateChangeRef(private val receiver: Any) : (String) -> Unit {
    override fun invoke(p1: String) {
        onHistoryEndDateChange(receiver as PenjualanViewModel, p1)
    }
}

/*
 * Binds a receiver so onHistoryStartDateChange can be handed around as a String callback.
 */
package snr.keikopos.feature.transaksi.penjualan

internal class OnHistoryStartDateChangeRef(private val receiver: Any) : (String) -> Unit {
    override fun invoke(p1: String) {
        onHistoryStartDateChange(receiver as PenjualanViewModel, p1)
    }
}

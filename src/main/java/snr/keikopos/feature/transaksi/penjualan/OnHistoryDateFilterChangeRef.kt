/*
 * Binds a receiver so each String passed in reaches onHistoryDateFilterChange as its argument.
 */
package snr.keikopos.feature.transaksi.penjualan

internal class OnHistoryDateFilterChangeRef(private val receiver: Any) : (String) -> Unit {
    override fun invoke(p1: String) {
        onHistoryDateFilterChange(receiver as PenjualanViewModel, p1)
    }
}

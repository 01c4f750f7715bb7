/*
 * Turns a receiver into an Int callback, forwarding each value unchanged to
 * onHistoryPageSizeChange.
 */
package snr.keikopos.feature.transaksi.penjualan

internal class OnHistoryPageSizeChangeRef(private val receiver: Any) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        onHistoryPageSizeChange(receiver as PenjualanViewModel, p1)
    }
}

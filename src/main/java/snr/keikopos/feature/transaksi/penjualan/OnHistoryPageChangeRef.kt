/*
 * Turns a receiver into an Int callback, forwarding the Int unchanged to onHistoryPageChange.
 */
package snr.keikopos.feature.transaksi.penjualan

internal class OnHistoryPageChangeRef(private val receiver: Any) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        onHistoryPageChange(receiver as PenjualanViewModel, p1)
    }
}

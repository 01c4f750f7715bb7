/*
 * Turns a receiver into a String callback, casting it on each call before calling
 * onHistorySearchQueryChange.
 */
package snr.keikopos.feature.transaksi.penjualan

internal class OnHistorySearchQueryChangeRef(private val receiver: Any) : (String) -> Unit {
    override fun invoke(p1: String) {
        onHistorySearchQueryChange(receiver as PenjualanViewModel, p1)
    }
}

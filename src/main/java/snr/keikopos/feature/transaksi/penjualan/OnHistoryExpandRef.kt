/*
 * Turns onHistoryExpand plus a fixed receiver into a String callback.
 */
package snr.keikopos.feature.transaksi.penjualan

internal class OnHistoryExpandRef(private val receiver: Any) : (String) -> Unit {
    override fun invoke(p1: String) {
        onHistoryExpand(receiver as PenjualanViewModel, p1)
    }
}

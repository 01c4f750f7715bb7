/*
 * Adapts a receiver into an Int callback that invokes reprintHistory with that Int.
 */
package snr.keikopos.feature.transaksi.penjualan

internal class ReprintHistoryRef(private val receiver: Any) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        reprintHistory(receiver as PenjualanViewModel, p1)
    }
}

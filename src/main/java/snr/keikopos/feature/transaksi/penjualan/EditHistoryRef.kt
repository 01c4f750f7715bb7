/*
 * Adapts a stored receiver into an (Int) -> Unit callback calling editHistory.
 */
package snr.keikopos.feature.transaksi.penjualan

internal class EditHistoryRef(private val receiver: Any) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        editHistory(receiver as PenjualanViewModel, p1)
    }
}

/*
 * Binds a stored receiver so deleteHistory can be passed around as an Int callback.
 */
package snr.keikopos.feature.transaksi.penjualan

internal class DeleteHistoryRef(private val receiver: Any) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        deleteHistory(receiver as PenjualanViewModel, p1)
    }
}

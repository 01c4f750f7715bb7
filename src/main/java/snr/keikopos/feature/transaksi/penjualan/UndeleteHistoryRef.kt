/*
 * Forwards each Int to undeleteHistory, using the bound receiver as its view model.
 */
package snr.keikopos.feature.transaksi.penjualan

internal class UndeleteHistoryRef(private val receiver: Any) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        // The cast runs on every call, so a receiver of another type throws here rather than at
        // construction.
        undeleteHistory(receiver as PenjualanViewModel, p1)
    }
}

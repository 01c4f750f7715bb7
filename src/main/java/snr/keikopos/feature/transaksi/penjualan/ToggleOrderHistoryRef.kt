/*
 * Casts the stored receiver on each call and runs toggleOrderHistory with it.
 */
package snr.keikopos.feature.transaksi.penjualan

internal class ToggleOrderHistoryRef(private val receiver: Any) : () -> Unit {
    override fun invoke() {
        toggleOrderHistory(receiver as PenjualanViewModel)
    }
}

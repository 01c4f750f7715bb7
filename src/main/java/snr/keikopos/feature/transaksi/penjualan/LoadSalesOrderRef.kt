/*
 * Adapts a stored receiver into a String callback that passes its argument unchanged to
 * loadSalesOrder.
 */
package snr.keikopos.feature.transaksi.penjualan

internal class LoadSalesOrderRef(private val receiver: Any) : (String) -> Unit {
    override fun invoke(p1: String) {
        loadSalesOrder(receiver as PenjualanViewModel, p1)
    }
}

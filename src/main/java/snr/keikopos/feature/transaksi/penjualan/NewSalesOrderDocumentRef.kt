/*
 * Lets a stored receiver serve as a no-argument callback for newSalesOrderDocument.
 */
package snr.keikopos.feature.transaksi.penjualan

internal class NewSalesOrderDocumentRef(private val receiver: Any) : () -> Unit {
    override fun invoke() {
        newSalesOrderDocument(receiver as PenjualanViewModel)
    }
}

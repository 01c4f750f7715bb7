/*
 * Adapts a receiver into a no-argument callback that calls resetTransaction.
 */
package snr.keikopos.feature.transaksi.penjualan

internal class ResetTransactionRef(private val receiver: Any) : () -> Unit {
    override fun invoke() {
        resetTransaction(receiver as PenjualanViewModel)
    }
}

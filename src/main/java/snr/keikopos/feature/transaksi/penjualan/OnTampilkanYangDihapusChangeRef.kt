/*
 * Turns a receiver into a Boolean callback that hands the flag straight to
 * onTampilkanYangDihapusChange.
 */
package snr.keikopos.feature.transaksi.penjualan

internal class OnTampilkanYangDihapusChangeRef(private val receiver: Any) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        onTampilkanYangDihapusChange(receiver as PenjualanViewModel, p1)
    }
}

/*
 * Turns a receiver into a String callback whose argument passes unchanged to
 * onHistorySearchCategoryChange.
 */
package snr.keikopos.feature.transaksi.penjualan

internal class OnHistorySearchCategoryChangeRef(private val receiver: Any) : (String) -> Unit {
    override fun invoke(p1: String) {
        onHistorySearchCategoryChange(receiver as PenjualanViewModel, p1)
    }
}

/*
 * Wraps the view model as a (Boolean) -> Unit that forwards each value unchanged to
 * onTampilkanYangDihapusChange.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang.ui2

import snr.keikopos.feature.transaksi.pembayaran_hutang.PembayaranHutangViewModel

internal class OnTampilkanYangDihapusChange(
    private val viewModel: PembayaranHutangViewModel,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = viewModel.onTampilkanYangDihapusChange(value)
}

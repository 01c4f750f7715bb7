/*
 * Wraps PembayaranHutangViewModel.onNoBGChange in a (String) -> Unit object, passing each incoming
 * value on to the view model unchanged.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang.ui2

import snr.keikopos.feature.transaksi.pembayaran_hutang.PembayaranHutangViewModel

internal class OnNoBGChange(private val viewModel: PembayaranHutangViewModel) : (String) -> Unit {
  override fun invoke(value: String) {
    viewModel.onNoBGChange(value)
  }
}

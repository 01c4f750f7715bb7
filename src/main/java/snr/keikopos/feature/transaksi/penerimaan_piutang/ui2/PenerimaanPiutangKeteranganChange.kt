/*
 * Wraps a PenerimaanPiutangViewModel as a plain (String) -> Unit callback, so each new keterangan
 * text goes straight to onKeteranganChange.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang.ui2

import snr.keikopos.feature.transaksi.penerimaan_piutang.PenerimaanPiutangViewModel

/** Adapter yang meneruskan perubahan keterangan ke ViewModel. */
internal class PenerimaanPiutangKeteranganChange(
    private val receiver: PenerimaanPiutangViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) = receiver.onKeteranganChange(value)
}

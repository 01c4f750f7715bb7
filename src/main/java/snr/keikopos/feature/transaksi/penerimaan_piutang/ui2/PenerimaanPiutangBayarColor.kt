/*
 * Maps a PiutangModel row to a Compose color: deleted rows get the palette's textMuted, and every
 * other row gets semanticSuccess.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang.ui2

import androidx.compose.ui.graphics.Color
import snr.keikopos.models.PiutangModel
import snr.keikopos.ui2.theme.ErpColorPalette

internal class PenerimaanPiutangBayarColor(
    private val colors: ErpColorPalette,
) : (PiutangModel) -> Color? {
    override fun invoke(it: PiutangModel): Color? =
        if (it.isDeleted) colors.textMuted else colors.semanticSuccess
}

/*
 * Unlike the sibling color functions, this one marks deleted PiutangModel rows with semanticDanger
 * instead of textMuted; rows that are not deleted get null.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang.ui2

import androidx.compose.ui.graphics.Color
import snr.keikopos.models.PiutangModel
import snr.keikopos.ui2.theme.ErpColorPalette

internal class PenerimaanPiutangNoTrxColor(
    private val colors: ErpColorPalette,
) : (PiutangModel) -> Color? {
    override fun invoke(it: PiutangModel): Color? =
        if (it.isDeleted) colors.semanticDanger else null
}

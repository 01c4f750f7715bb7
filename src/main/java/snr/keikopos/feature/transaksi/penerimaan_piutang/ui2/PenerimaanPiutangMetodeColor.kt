/*
 * Colors a PiutangModel cell by deletion state alone: textMuted when isDeleted holds, otherwise
 * null, so live rows get no color.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang.ui2

import androidx.compose.ui.graphics.Color
import snr.keikopos.models.PiutangModel
import snr.keikopos.ui2.theme.ErpColorPalette

internal class PenerimaanPiutangMetodeColor(
    private val colors: ErpColorPalette,
) : (PiutangModel) -> Color? {
    override fun invoke(it: PiutangModel): Color? = if (it.isDeleted) colors.textMuted else null
}

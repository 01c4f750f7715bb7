/*
 * Gives the color for a PiutangModel row in this column: textMuted from the palette when isDeleted
 * is true, otherwise null.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang.ui2

import androidx.compose.ui.graphics.Color
import snr.keikopos.models.PiutangModel
import snr.keikopos.ui2.theme.ErpColorPalette

internal class PenerimaanPiutangCustomerColor(
    private val colors: ErpColorPalette,
) : (PiutangModel) -> Color? {
    override fun invoke(it: PiutangModel): Color? = if (it.isDeleted) colors.textMuted else null
}

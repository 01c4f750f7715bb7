/*
 * Returns textMuted from the injected palette for a deleted PiutangModel and null for any row that
 * is not deleted.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang.ui2

import androidx.compose.ui.graphics.Color
import snr.keikopos.models.PiutangModel
import snr.keikopos.ui2.theme.ErpColorPalette

internal class PenerimaanPiutangKeteranganColor(
    private val colors: ErpColorPalette,
) : (PiutangModel) -> Color? {
    override fun invoke(it: PiutangModel): Color? = if (it.isDeleted) colors.textMuted else null
}
